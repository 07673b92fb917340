/*
 * Declares a protocol message that carries a timestamp and a text message; create() builds an
 * AgentStatusMessageImpl, which throws NullPointerException if either value is null.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.messages2;

import com.torronix.enterprise.immutables.annotations.AttributeV1;
import com.torronix.enterprise.immutables.annotations.AttributeV2;

import java.time.Instant;

import org.immutables.value.Value;

@Value.Immutable
public interface AgentStatusMessage extends ProtocolMessage {
    Class<? extends AgentStatusMessage> TYPE = AgentStatusMessageImpl.class;

    static AgentStatusMessage create(Instant instant, String message) {
        return AgentStatusMessageImpl.of(instant, message);
    }

    /**
     * Tag 1 here matches the serializer Tag on AgentStatusMessageImpl's instant field.
     */
    @AttributeV1(tag = 1, initial = true)
    @AttributeV2(tag = 1)
    Instant getInstant();

    @AttributeV1(tag = 2, initial = true)
    @AttributeV2(tag = 2)
    String getMessage();
}
