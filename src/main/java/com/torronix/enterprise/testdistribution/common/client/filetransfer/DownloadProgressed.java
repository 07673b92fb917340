/*
 * Immutable event reporting how far a download attempt has got. It carries the time, the request,
 * the bytes written so far and, when the server sent one, the total size.
 */
package com.torronix.enterprise.testdistribution.common.client.filetransfer;

import com.torronix.nullability.Nullable;

import java.time.Instant;

import org.immutables.value.Value;

@Value.Immutable
public interface DownloadProgressed {

    static DownloadProgressed create(Instant instant, FileTransferRequest request, long transferredBytes, @Nullable Long totalBytes) {
        return ImmutableFileDownloadProgressed.create(instant, request, transferredBytes, totalBytes);
    }

    Instant getInstant();

    FileTransferRequest getRequest();

    /**
     * A running total, not a chunk size: 512 of a known 2048 bytes means a quarter is done.
     */
    long getTransferredBytes();

    /**
     * Null when the response has no Content-Length.
     */
    @Nullable
    Long getTotalBytes();
}
