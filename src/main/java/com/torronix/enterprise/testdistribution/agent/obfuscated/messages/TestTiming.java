/*
 * Immutable agent message that reports how long one test took, in milliseconds, under a context
 * hash.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.messages;

import com.torronix.enterprise.immutables.annotations.AttributeV1;
import com.torronix.enterprise.immutables.annotations.AttributeV2;

import org.immutables.value.Value;

@Value.Immutable
public interface TestTiming extends AgentMessage {

    /**
     * TYPE and create both use ObservedExecutionTimeMessage as the concrete class. Its name does
     * not follow the Impl pattern the other messages use.
     */
    Class<? extends TestTiming> TYPE = ObservedExecutionTimeMessage.class;

    static TestTiming create(long contextHash, String testId, long durationMillis) {
        return ObservedExecutionTimeMessage.of(contextHash, testId, durationMillis);
    }

    @AttributeV1(tag = 1, initial = true)
    @AttributeV2(tag = 1)
    long getContextHash();

    @AttributeV1(tag = 2, initial = true)
    @AttributeV2(tag = 2)
    String getTestId();

    /**
     * The tags run 1 to 3 in the order the create parameters are declared.
     */
    @AttributeV1(tag = 3, initial = true)
    @AttributeV2(tag = 3)
    long getDurationMillis();

}
