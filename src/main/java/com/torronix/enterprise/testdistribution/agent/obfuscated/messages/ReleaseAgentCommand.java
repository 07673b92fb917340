package com.torronix.enterprise.testdistribution.agent.obfuscated.messages;

import com.torronix.enterprise.immutables.annotations.AttributeV1;
import com.torronix.enterprise.immutables.annotations.AttributeV2;
import com.torronix.enterprise.testdistribution.agent.obfuscated.job.SubscriptionId;

import java.util.UUID;

import org.immutables.value.Value;

@Value.Immutable
public interface ReleaseAgentCommand extends SubscriptionCommand {

    /**
     * Instances are ReleaseAgentCommandImpl; TYPE must match the class create returns.
     */
    Class<? extends ReleaseAgentCommand> TYPE = ReleaseAgentCommandImpl.class;

    static ReleaseAgentCommand create(SubscriptionId subscriptionId, UUID agentId, boolean forced) {
        return ReleaseAgentCommandImpl.of(subscriptionId, agentId, forced);
    }

    @AttributeV1(tag = 1, initial = true)
    @AttributeV2(tag = 1)
    @Override
    SubscriptionId getSubscriptionId();

    @AttributeV1(tag = 2, initial = true)
    @AttributeV2(tag = 2)
    UUID getAgentId();

    /**
     * Unlike tags 1 and 2, forced carries no initial = true; keep tag 3 stable.
     */
    @AttributeV1(tag = 3)
    @AttributeV2(tag = 3)
    boolean isForced();

}
