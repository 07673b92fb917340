package com.torronix.enterprise.testdistribution.agent.protocol;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;

/**
 * The worker's way to the build: input files in, output files and messages out.
 */
public interface BuildCommunicator {

    /**
     * Completes once every requested file is present at its target path.
     */
    CompletableFuture<?> requestFiles(List<FileRequest> requests);

    void sendFile(Path source, String targetPath);

    void sendMessage(byte[] payload);
}
