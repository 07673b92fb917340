/*
 * Immutable event that opens one upload attempt, holding its start time and its request via the
 * generated implementation.
 */
package com.torronix.enterprise.testdistribution.common.client.filetransfer;

import java.time.Instant;

import org.immutables.value.Value;

@Value.Immutable
public interface UploadStarted {

    static UploadStarted create(Instant instant, FileTransferRequest request) {
        return FileUploadStarted.create(instant, request);
    }

    Instant instant();

    FileTransferRequest request();
}
