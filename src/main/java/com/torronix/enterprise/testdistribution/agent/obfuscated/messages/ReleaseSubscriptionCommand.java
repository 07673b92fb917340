package com.torronix.enterprise.testdistribution.agent.obfuscated.messages;

import com.torronix.enterprise.immutables.annotations.AttributeV1;
import com.torronix.enterprise.immutables.annotations.AttributeV2;
import com.torronix.enterprise.testdistribution.agent.obfuscated.job.SubscriptionId;

import org.immutables.value.Value;

@Value.Immutable
public interface ReleaseSubscriptionCommand extends SubscriptionCommand {

    /**
     * Instances are ReacquireAgentCommand; TYPE must stay in step with create.
     */
    Class<? extends ReleaseSubscriptionCommand> TYPE = ReacquireAgentCommand.class;

    static ReleaseSubscriptionCommand create(SubscriptionId subscriptionId) {
        return ReacquireAgentCommand.of(subscriptionId);
    }

    /**
     * Tag 1 matches the subscriptionId tag of the other subscription commands.
     */
    @AttributeV1(tag = 1, initial = true)
    @AttributeV2(tag = 1)
    @Override
    SubscriptionId getSubscriptionId();

}
