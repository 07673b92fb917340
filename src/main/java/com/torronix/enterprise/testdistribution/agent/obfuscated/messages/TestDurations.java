/*
 * Holds test durations in milliseconds keyed by test id, alongside a long context hash. create
 * forwards both values to TestDurationsImpl.of, and TYPE names that class as the implementation.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.messages;

import com.torronix.enterprise.immutables.annotations.AttributeV1;
import com.torronix.enterprise.immutables.annotations.AttributeV2;

import java.util.Map;

import org.immutables.value.Value;

@Value.Immutable
public interface TestDurations extends AgentMessage {
    Class<? extends TestDurations> TYPE = TestDurationsImpl.class;

    static TestDurations create(long contextHash, Map<String, Long> durationMillisByTestId) {
        return TestDurationsImpl.of(contextHash, durationMillisByTestId);
    }

    @AttributeV1(tag = 1, initial = true)
    @AttributeV2(tag = 1)
    long getContextHash();

    @AttributeV1(tag = 2, initial = true)
    @AttributeV2(tag = 2)
    Map<String, Long> getDurationMillisByTestId();
}
