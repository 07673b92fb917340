/*
 * Immutable event that opens one download attempt, holding its start time and its request, built
 * through the generated implementation.
 */
package com.torronix.enterprise.testdistribution.common.client.filetransfer;

import java.time.Instant;

import org.immutables.value.Value;

@Value.Immutable
public interface DownloadStarted {

    static DownloadStarted create(Instant instant, FileTransferRequest request) {
        return ImmutableFileDownloadStarted.create(instant, request);
    }

    Instant getInstant();

    FileTransferRequest getRequest();
}
