package com.torronix.enterprise.testdistribution.agent.obfuscated.messages;

import com.torronix.enterprise.immutables.annotations.AttributeV1;
import com.torronix.enterprise.immutables.annotations.AttributeV2;
import com.torronix.enterprise.testdistribution.agent.obfuscated.job.SubscriptionId;

import org.immutables.value.Value;

@Value.Immutable
public interface ReacquireAgentCommand extends SubscriptionCommand {

    /**
     * Instances are ReacquireAgentCommandImpl; TYPE must stay in step with create.
     */
    Class<? extends ReacquireAgentCommand> TYPE = ReacquireAgentCommandImpl.class;

    static ReacquireAgentCommand create(SubscriptionId subscriptionId) {
        return ReacquireAgentCommandImpl.of(subscriptionId);
    }

    /**
     * Tag 1 matches the subscriptionId tag of the other subscription commands.
     */
    @AttributeV1(tag = 1, initial = true)
    @AttributeV2(tag = 1)
    @Override
    SubscriptionId getSubscriptionId();

}
