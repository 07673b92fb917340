/*
 * Immutable agent message that names a subscription, a content hash and a token.
 * UploadInputFileToBrokerCommandImpl requires all three to be non-null and uses them in equals and
 * hashCode. This interface declares getSubscriptionId itself and does not extend
 * SubscriptionCommand, so code that handles SubscriptionCommand does not cover it.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.messages;

import com.torronix.enterprise.immutables.annotations.AttributeV1;
import com.torronix.enterprise.immutables.annotations.AttributeV2;
import com.torronix.enterprise.testdistribution.agent.obfuscated.protocol.ContentHash;
import com.torronix.enterprise.testdistribution.agent.obfuscated.job.SubscriptionId;

import org.immutables.value.Value;

@Value.Immutable
public interface UploadInputFileToBrokerCommand extends AgentMessage {

    Class<? extends UploadInputFileToBrokerCommand> TYPE = UploadInputFileToBrokerCommandImpl.class;

    static UploadInputFileToBrokerCommand create(
            SubscriptionId subscriptionId,
            ContentHash hash,
            String token
    ) {
        return UploadInputFileToBrokerCommandImpl.of(subscriptionId, hash, token);
    }

    @AttributeV1(tag = 1, initial = true)
    @AttributeV2(tag = 1)
    SubscriptionId getSubscriptionId();

    @AttributeV1(tag = 2, initial = true)
    @AttributeV2(tag = 2)
    ContentHash getHash();

    /**
     * Redacted: toString prints "<redacted>" in place of the token, but equals and hashCode still
     * compare and hash the real value.
     */
    @Value.Redacted
    @AttributeV1(tag = 3, initial = true)
    @AttributeV2(tag = 3)
    String getToken();

}
