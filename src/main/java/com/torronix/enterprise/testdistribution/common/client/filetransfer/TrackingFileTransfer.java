/*
 * Wraps another transfer and keeps each returned future in a concurrent set until it completes, so
 * cancelAll can cancel whatever is still running. create() stacks it over
 * RetryingFileTransferClient, which wraps HttpFileTransfer.
 */
package com.torronix.enterprise.testdistribution.common.client.filetransfer;

import java.nio.file.Path;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.jetty.client.HttpClient;

public class TrackingFileTransfer implements FileTransfer {

    public static TrackingFileTransfer create(HttpClient client) {
        return new TrackingFileTransfer(new RetryingFileTransferClient(new HttpFileTransfer(client)));
    }

    private final Set<CompletableFuture<?>> inFlight = ConcurrentHashMap.newKeySet();
    private final FileTransfer delegate;

    public TrackingFileTransfer(FileTransfer delegate) {
        this.delegate = delegate;
    }

    @Override
    public CompletableFuture<Void> upload(FileTransferRequest request, UploadListener listener) {
        return track(delegate.upload(request, listener));
    }

    @Override
    public CompletableFuture<Path> download(FileTransferRequest request, DownloadListener listener) {
        return track(delegate.download(request, listener));
    }

    public void cancelAll() {
        // cancel(true) completes each future, whose whenComplete then removes it; the concurrent
        // key set tolerates that removal during iteration.
        inFlight.forEach(transfer -> transfer.cancel(true));
    }

    private <T> CompletableFuture<T> track(CompletableFuture<T> transfer) {
        inFlight.add(transfer);
        // The future is added before whenComplete is attached, so an already finished transfer is
        // removed at once instead of staying in the set.
        transfer.whenComplete((r, t) -> inFlight.remove(transfer));
        return transfer;
    }
}
