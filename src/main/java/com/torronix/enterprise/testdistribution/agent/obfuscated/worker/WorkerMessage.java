/*
 * Defines an immutable worker message wrapping one Envelope payload, which WorkerMessageImpl
 * requires to be non-null.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.worker;

import com.torronix.enterprise.immutables.annotations.AttributeV1;
import com.torronix.enterprise.immutables.annotations.AttributeV2;
import com.torronix.enterprise.testdistribution.agent.obfuscated.protocol.Envelope;

import org.immutables.value.Value;

@Value.Immutable
public interface WorkerMessage extends Message {

    Class<? extends WorkerMessage> TYPE = WorkerMessageImpl.class;

    static WorkerMessage create(Envelope payload) {
        return WorkerMessageImpl.of(payload);
    }

    /**
     * Tag 1 matches the Kryo field tag on WorkerMessageImpl's payload field.
     */
    @AttributeV1(tag = 1, initial = true)
    @AttributeV2(tag = 1)
    Envelope getPayload();
}
