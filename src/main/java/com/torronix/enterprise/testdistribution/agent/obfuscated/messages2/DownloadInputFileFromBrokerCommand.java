/*
 * Declares a protocol command holding one ContentHash; create() wraps it in a
 * DownloadInputFileFromBrokerCommandImpl, which throws NullPointerException on a null hash and
 * compares commands by hash alone.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.messages2;

import com.torronix.enterprise.immutables.annotations.AttributeV1;
import com.torronix.enterprise.immutables.annotations.AttributeV2;
import com.torronix.enterprise.testdistribution.agent.obfuscated.protocol.ContentHash;

import org.immutables.value.Value;

@Value.Immutable
public interface DownloadInputFileFromBrokerCommand extends ProtocolMessage {
    Class<? extends DownloadInputFileFromBrokerCommand> TYPE = DownloadInputFileFromBrokerCommandImpl.class;

    static DownloadInputFileFromBrokerCommand create(ContentHash hash) {
        return DownloadInputFileFromBrokerCommandImpl.of(hash);
    }

    /**
     * Tag 1 here matches the serializer Tag on DownloadInputFileFromBrokerCommandImpl's hash
     * field.
     */
    @AttributeV1(tag = 1, initial = true)
    @AttributeV2(tag = 1)
    ContentHash getHash();

}
