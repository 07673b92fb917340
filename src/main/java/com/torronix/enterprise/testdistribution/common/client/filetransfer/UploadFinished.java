/*
 * Immutable event that ends one upload attempt. It carries when the attempt ended, its request
 * and, on failure, the cause; create delegates to the generated implementation.
 */
package com.torronix.enterprise.testdistribution.common.client.filetransfer;

import com.torronix.nullability.Nullable;

import java.time.Instant;

import org.immutables.value.Value;

@Value.Immutable
public interface UploadFinished {

    static UploadFinished create(Instant instant, FileTransferRequest request, @Nullable Throwable failure) {
        return ImmutableFileUploadFinished.create(instant, request, failure);
    }

    Instant getInstant();

    FileTransferRequest getRequest();

    /**
     * Null when the upload succeeded.
     */
    @Nullable
    Throwable getFailure();
}
