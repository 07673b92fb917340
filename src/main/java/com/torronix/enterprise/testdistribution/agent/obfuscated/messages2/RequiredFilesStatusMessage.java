/*
 * Holds two sets of content hashes, one for files reported missing and one for files reported
 * present. create passes both to RequiredFilesStatusMessageImpl.of and TYPE names that class;
 * nothing here checks that the two sets are disjoint.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.messages2;

import com.torronix.enterprise.immutables.annotations.AttributeV1;
import com.torronix.enterprise.immutables.annotations.AttributeV2;
import com.torronix.enterprise.testdistribution.agent.obfuscated.protocol.ContentHash;

import java.util.Set;

import org.immutables.value.Value;

@Value.Immutable
public interface RequiredFilesStatusMessage extends ProtocolMessage {
    Class<? extends RequiredFilesStatusMessage> TYPE = RequiredFilesStatusMessageImpl.class;

    static RequiredFilesStatusMessage create(
        Set<ContentHash> missingFiles,
        Set<ContentHash> presentFiles
    ) {
        return RequiredFilesStatusMessageImpl.of(missingFiles, presentFiles);
    }

    @AttributeV1(tag = 1, initial = true)
    @AttributeV2(tag = 1)
    Set<ContentHash> getMissingFiles();

    @AttributeV1(tag = 2, initial = true)
    @AttributeV2(tag = 2)
    Set<ContentHash> getPresentFiles();
}
