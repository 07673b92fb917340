package com.torronix.enterprise.testdistribution.common.client.filetransfer;

import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;

public interface FileTransfer {

    CompletableFuture<Void> upload(FileTransferRequest request, UploadListener listener);

    /**
     * Completes with the request's file once the whole body is written to it.
     */
    CompletableFuture<Path> download(FileTransferRequest request, DownloadListener listener);
}
