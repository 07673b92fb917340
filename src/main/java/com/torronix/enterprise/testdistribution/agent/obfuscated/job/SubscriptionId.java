/*
 * Immutable wrapper for one non-null string. SubscriptionIdImpl compares, hashes and prints by
 * that string alone.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.job;

import com.torronix.enterprise.immutables.annotations.AttributeV1;
import com.torronix.enterprise.immutables.annotations.AttributeV2;

import org.immutables.value.Value;

@Value.Immutable
public interface SubscriptionId {

    Class<? extends SubscriptionId> TYPE = SubscriptionIdImpl.class;

    static SubscriptionId of(String value) {
        return SubscriptionIdImpl.of(value);
    }

    /**
     * Tag 1 matches the Kryo tag on the implementing field.
     */
    @AttributeV1(tag = 1, initial = true)
    @AttributeV2(tag = 1)
    String getValue();

}
