/*
 * Describes one agent within a subscription by agent id, name and hostname, next to the
 * subscription id whose accessor it overrides from SubscriptionCommand. Both create and TYPE refer
 * to AgentDisconnectedMessage, so values of this interface are built as, and identified by, that
 * class.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.messages;

import com.torronix.enterprise.immutables.annotations.AttributeV1;
import com.torronix.enterprise.immutables.annotations.AttributeV2;
import com.torronix.enterprise.testdistribution.agent.obfuscated.job.SubscriptionId;

import java.util.UUID;

import org.immutables.value.Value;

@Value.Immutable
public interface AgentDescriptor extends SubscriptionCommand {
    Class<? extends AgentDescriptor> TYPE = AgentDisconnectedMessage.class;

    static AgentDescriptor create(
        SubscriptionId subscriptionId,
        UUID agentId,
        String name,
        String hostname
    ) {
        // Name and hostname are both strings, so arguments are passed in declaration order
        // matching tags 1 to 4; swapping them would compile and mislabel the agent.
        return AgentDisconnectedMessage.of(subscriptionId, agentId, name, hostname);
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
    String getName();

    @AttributeV1(tag = 4, initial = true)
    @AttributeV2(tag = 4)
    String getHostname();
}
