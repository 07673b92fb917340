/*
 * Immutable agent message that pairs a long context hash with a set of test id strings.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.messages;

import com.torronix.enterprise.immutables.annotations.AttributeV1;
import com.torronix.enterprise.immutables.annotations.AttributeV2;

import java.util.Set;

import org.immutables.value.Value;

@Value.Immutable
public interface TestSelection extends AgentMessage {

    Class<? extends TestSelection> TYPE = TestSelectionImpl.class;

    /**
     * Delegates to TestSelectionImpl.of. The tags below number the attributes 1 and 2, and a tag
     * should stay with its attribute once messages are exchanged.
     */
    static TestSelection create(long contextHash, Set<String> testIds) {
        return TestSelectionImpl.of(contextHash, testIds);
    }

    @AttributeV1(tag = 1, initial = true)
    @AttributeV2(tag = 1)
    long getContextHash();

    @AttributeV1(tag = 2, initial = true)
    @AttributeV2(tag = 2)
    Set<String> getTestIds();

}
