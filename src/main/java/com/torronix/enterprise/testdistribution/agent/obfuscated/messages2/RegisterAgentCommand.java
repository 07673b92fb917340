/*
 * Carries an agent's name, hostname, set of capabilities and an optional pool id. create forwards
 * all four values to RegisterAgentCommandImpl.of and TYPE names that class; the type extends
 * ProtocolMessage rather than AgentMessage.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.messages2;

import com.torronix.enterprise.immutables.annotations.AttributeV1;
import com.torronix.enterprise.immutables.annotations.AttributeV2;
import com.torronix.enterprise.testdistribution.broker.protocol.model.AgentCapability;
import com.torronix.enterprise.testdistribution.broker.protocol.model.PoolId;
import com.torronix.nullability.Nullable;

import java.util.Set;

import org.immutables.value.Value;

@Value.Immutable
public interface RegisterAgentCommand extends ProtocolMessage {
    Class<? extends RegisterAgentCommand> TYPE = RegisterAgentCommandImpl.class;

    static RegisterAgentCommand create(String name, String hostname, Set<AgentCapability> capabilities, @Nullable PoolId poolId) {
        return RegisterAgentCommandImpl.of(name, hostname, capabilities, poolId);
    }

    @AttributeV1(tag = 1, initial = true)
    @AttributeV2(tag = 1)
    String getName();

    @AttributeV1(tag = 2, initial = true)
    @AttributeV2(tag = 2)
    String getHostname();

    @AttributeV1(tag = 3, initial = true)
    @AttributeV2(tag = 3)
    Set<AgentCapability> getCapabilities();

    /**
     * The pool id may be null, both as a create argument and from this accessor; it is the only
     * attribute here without initial = true.
     */
    @AttributeV1(tag = 4)
    @AttributeV2(tag = 4)
    @Nullable
    PoolId getPoolId();
}
