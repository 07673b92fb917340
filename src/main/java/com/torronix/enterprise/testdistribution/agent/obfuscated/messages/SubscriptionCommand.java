package com.torronix.enterprise.testdistribution.agent.obfuscated.messages;

import com.torronix.enterprise.testdistribution.agent.obfuscated.job.SubscriptionId;

/**
 * Implemented by the messages about one subscription, each tagging subscriptionId as 1.
 */
public interface SubscriptionCommand extends AgentMessage {
    SubscriptionId getSubscriptionId();
}
