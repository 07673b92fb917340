/*
 * Immutable event that ends one download attempt. It carries when the attempt ended, its request
 * and, on failure, the cause; create delegates to the generated implementation.
 */
package com.torronix.enterprise.testdistribution.common.client.filetransfer;

import com.torronix.nullability.Nullable;

import java.time.Instant;

import org.immutables.value.Value;

@Value.Immutable
public interface DownloadFinished {

    static DownloadFinished create(Instant instant, FileTransferRequest request, @Nullable Throwable failure) {
        return ImmutableFileDownloadFinished.create(instant, request, failure);
    }

    Instant getInstant();

    FileTransferRequest getRequest();

    /**
     * Null when the download succeeded.
     */
    @Nullable
    Throwable getFailure();
}
