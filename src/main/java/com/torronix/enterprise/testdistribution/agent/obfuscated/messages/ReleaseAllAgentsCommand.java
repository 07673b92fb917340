/*
 * Immutable agent message that carries only a SubscriptionId, reached through SubscriptionCommand.
 * Create hands it to ReleaseAllAgentsCommandImpl, which rejects null and treats two commands as
 * equal when their ids are equal.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.messages;

import com.torronix.enterprise.immutables.annotations.AttributeV1;
import com.torronix.enterprise.immutables.annotations.AttributeV2;
import com.torronix.enterprise.testdistribution.agent.obfuscated.job.SubscriptionId;

import org.immutables.value.Value;

@Value.Immutable
public interface ReleaseAllAgentsCommand extends SubscriptionCommand {

    Class<? extends ReleaseAllAgentsCommand> TYPE = ReleaseAllAgentsCommandImpl.class;

    static ReleaseAllAgentsCommand create(SubscriptionId subscriptionId) {
        return ReleaseAllAgentsCommandImpl.of(subscriptionId);
    }

    /**
     * Redeclared from SubscriptionCommand so it can carry tag 1, which matches the Kryo tag on the
     * implementing field.
     */
    @AttributeV1(tag = 1, initial = true)
    @AttributeV2(tag = 1)
    @Override
    SubscriptionId getSubscriptionId();

}
