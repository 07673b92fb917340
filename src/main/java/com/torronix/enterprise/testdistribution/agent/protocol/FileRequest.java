package com.torronix.enterprise.testdistribution.agent.protocol;

import java.nio.file.Path;

import org.immutables.value.Value;

/**
 * An input file named by its content hash, to be placed at the target path.
 */
@Value.Immutable
public interface FileRequest {

    static FileRequest create(String contentHashNamespace, String contentHashValue, boolean isDirectory, Path targetPath) {
        return ImmutableFileRequest.create(contentHashNamespace, contentHashValue, isDirectory, targetPath);
    }

    String getContentHashNamespace();

    String getContentHashValue();

    boolean isDirectory();

    Path getTargetPath();
}
