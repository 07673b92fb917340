/*
 * Asks about agents for a subscription, limited by a maximum count and a set of requirement
 * strings. It extends AgentMessage directly rather than SubscriptionCommand, so its subscription
 * id accessor is declared here without @Override. Both create and TYPE lead to
 * EstimateAgentsCommand.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.messages;

import com.torronix.enterprise.immutables.annotations.AttributeV1;
import com.torronix.enterprise.immutables.annotations.AttributeV2;
import com.torronix.enterprise.testdistribution.agent.obfuscated.job.SubscriptionId;

import java.util.Set;

import org.immutables.value.Value;

@Value.Immutable
public interface SubscriptionAgentRequest extends AgentMessage {
    Class<? extends SubscriptionAgentRequest> TYPE = EstimateAgentsCommand.class;

    static SubscriptionAgentRequest create(
        SubscriptionId subscriptionId,
        int maxAgents,
        Set<String> requirements
    ) {
        return EstimateAgentsCommand.of(subscriptionId, maxAgents, requirements);
    }

    @AttributeV1(tag = 1, initial = true)
    @AttributeV2(tag = 1)
    SubscriptionId getSubscriptionId();

    @AttributeV1(tag = 2, initial = true)
    @AttributeV2(tag = 2)
    int getMaxAgents();

    @AttributeV1(tag = 3, initial = true)
    @AttributeV2(tag = 3)
    Set<String> getRequirements();
}
