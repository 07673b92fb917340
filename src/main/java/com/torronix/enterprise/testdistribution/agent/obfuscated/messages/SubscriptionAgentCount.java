/*
 * Reports an agent count for a subscription, holding the subscription id and a plain int. Both
 * create and TYPE refer to AgentsEstimatedMessage, so one class builds and identifies these
 * values.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.messages;

import com.torronix.enterprise.immutables.annotations.AttributeV1;
import com.torronix.enterprise.immutables.annotations.AttributeV2;
import com.torronix.enterprise.testdistribution.agent.obfuscated.job.SubscriptionId;

import org.immutables.value.Value;

@Value.Immutable
public interface SubscriptionAgentCount extends SubscriptionCommand {
    Class<? extends SubscriptionAgentCount> TYPE = AgentsEstimatedMessage.class;

    static SubscriptionAgentCount create(SubscriptionId subscriptionId, int numAgents) {
        return AgentsEstimatedMessage.of(subscriptionId, numAgents);
    }

    @AttributeV1(tag = 1, initial = true)
    @AttributeV2(tag = 1)
    @Override
    SubscriptionId getSubscriptionId();

    /**
     * No bound is placed on the count here, so any int, including zero or a negative, is accepted.
     */
    @AttributeV1(tag = 2, initial = true)
    @AttributeV2(tag = 2)
    int getNumAgents();
}
