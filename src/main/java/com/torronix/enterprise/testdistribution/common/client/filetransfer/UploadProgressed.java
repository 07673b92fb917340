/*
 * Immutable event reporting how much of an upload has been sent, with time, request, running byte
 * count and total size.
 */
package com.torronix.enterprise.testdistribution.common.client.filetransfer;

import java.time.Instant;

import org.immutables.value.Value;

@Value.Immutable
public interface UploadProgressed {

    static UploadProgressed create(Instant instant, FileTransferRequest request, long transferredBytes, long totalBytes) {
        return FileUploadProgressed.create(instant, request, transferredBytes, totalBytes);
    }

    Instant instant();

    FileTransferRequest request();

    long transferredBytes();

    /**
     * Unlike the download total, this is never null.
     */
    long totalBytes();
}
