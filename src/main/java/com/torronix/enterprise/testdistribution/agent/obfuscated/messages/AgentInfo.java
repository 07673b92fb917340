/*
 * Carries the identity of one agent within a subscription: agent id, channel id, name, hostname
 * and protocol version, next to the subscription id whose accessor it overrides from
 * SubscriptionCommand. Both create and TYPE refer to AgentAssignedMessage, so that class builds
 * and identifies these values.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.messages;

import com.torronix.enterprise.immutables.annotations.AttributeV1;
import com.torronix.enterprise.immutables.annotations.AttributeV2;
import com.torronix.enterprise.testdistribution.agent.obfuscated.job.SubscriptionId;
import com.torronix.enterprise.testdistribution.agent.obfuscated.protocol.AgentChannelId;
import com.torronix.enterprise.testdistribution.agent.obfuscated.protocol.ProtocolVersion;

import java.util.UUID;

import org.immutables.value.Value;

@Value.Immutable
public interface AgentInfo extends SubscriptionCommand {
    Class<? extends AgentInfo> TYPE = AgentAssignedMessage.class;

    static AgentInfo create(
        SubscriptionId subscriptionId,
        UUID agentId,
        AgentChannelId agentChannelId,
        String name,
        String hostname,
        ProtocolVersion protocolVersion
    ) {
        return AgentAssignedMessage.of(subscriptionId, agentId, agentChannelId, name, hostname, protocolVersion);
    }

    @AttributeV1(tag = 1, initial = true)
    @AttributeV2(tag = 1)
    @Override
    SubscriptionId getSubscriptionId();

    @AttributeV1(tag = 2, initial = true)
    @AttributeV2(tag = 2)
    UUID getAgentId();

    @AttributeV1(tag = 3, initial = true)
    @AttributeV2(tag = 3)
    AgentChannelId getAgentChannelId();

    @AttributeV1(tag = 4, initial = true)
    @AttributeV2(tag = 4)
    String getName();

    @AttributeV1(tag = 5, initial = true)
    @AttributeV2(tag = 5)
    String getHostname();

    /**
     * Tag 6 follows the five attributes marked initial and, unlike them, carries no initial = true
     * in its first annotation; keep its number when adding attributes.
     */
    @AttributeV1(tag = 6)
    @AttributeV2(tag = 6)
    ProtocolVersion getProtocolVersion();
}
