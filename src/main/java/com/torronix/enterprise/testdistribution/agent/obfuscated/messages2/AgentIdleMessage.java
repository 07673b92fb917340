/*
 * Declares a field-less protocol message; create() always returns AgentIdleMessageImpl's one
 * shared instance, so any two idle messages are equal.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.messages2;

import org.immutables.value.Value;

@Value.Immutable(singleton = true)
public interface AgentIdleMessage extends ProtocolMessage {
    Class<? extends AgentIdleMessage> TYPE = AgentIdleMessageImpl.class;

    static AgentIdleMessage create() {
        return AgentIdleMessageImpl.of();
    }
}
