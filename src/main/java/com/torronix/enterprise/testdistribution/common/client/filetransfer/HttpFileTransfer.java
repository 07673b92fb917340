/*
 * Moves files over HTTP with a Jetty client. An upload sends the request's file as the body of a
 * PUT, and a download issues a GET and streams the body into the request's file. Each call returns
 * a future that reportResult completes from Jetty's send callback: normally for a 2xx status, with
 * FileTransferException for other statuses, and with Jetty's failure when the exchange fails. A
 * per-transfer notifier turns Jetty callbacks into listener events, and the finished event fires
 * on the future's completion, so it follows success, failure and cancellation alike.
 */
package com.torronix.enterprise.testdistribution.common.client.filetransfer;

import com.torronix.enterprise.testdistribution.agent.obfuscated.g.Futures;
import com.torronix.nullability.Nullable;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;

import org.eclipse.jetty.client.HttpClient;
import org.eclipse.jetty.client.api.ContentProvider;
import org.eclipse.jetty.client.api.Request;
import org.eclipse.jetty.client.api.Response;
import org.eclipse.jetty.client.api.Result;
import org.eclipse.jetty.client.util.PathContentProvider;
import org.eclipse.jetty.http.HttpField;
import org.eclipse.jetty.http.HttpHeader;
import org.eclipse.jetty.http.HttpMethod;
import org.eclipse.jetty.http.HttpStatus;

public class HttpFileTransfer implements FileTransfer {

    private final HttpClient client;

    public HttpFileTransfer(HttpClient httpClient) {
        this.client = httpClient;
    }

    @Override
    public CompletableFuture<Void> upload(FileTransferRequest request, UploadListener listener) {
        ContentProvider contentProvider;
        // If the file cannot be opened, the IOException goes to Futures.failedFuture, no request
        // is sent and the listener gets no events.
        try {
            contentProvider = createContentProvider(request.getFile());
        } catch (IOException e) {
            return Futures.failedFuture(e);
        }

        // The provider's length is the total carried by every UploadProgressed event.
        UploadNotifier notifier = new UploadNotifier(request, listener, contentProvider.getLength());

        CompletableFuture<Void> future = new CompletableFuture<>();
        sendUpload(request, future, contentProvider, notifier);
        // Attached after sending, so it runs on whichever thread completes the future, or at once
        // on this thread if the future is already done.
        future.whenComplete((r, t) -> notifier.notifyFinished(t));
        return future;
    }

    @Override
    public CompletableFuture<Path> download(FileTransferRequest request, DownloadListener listener) {
        CompletableFuture<Path> future = new CompletableFuture<>();
        DownloadNotifier notifier = new DownloadNotifier(request, listener);
        sendDownload(request, future, notifier);
        future.whenComplete((r, t) -> notifier.notifyFinished(t));
        return future;
    }

    private ContentProvider createContentProvider(Path file) throws IOException {
        PathContentProvider provider = new PathContentProvider(file);
        provider.setByteBufferPool(client.getByteBufferPool());
        return provider;
    }

    private void sendUpload(FileTransferRequest transferRequest, CompletableFuture<Void> future, ContentProvider contentProvider, Request.Listener listener) {
        // The notifier, registered as the request listener, gets the begin and content callbacks
        // that drive the upload events.
        Request request = client.newRequest(transferRequest.getUri())
                .method(HttpMethod.PUT)
                .content(contentProvider)
                .listener(listener);
        // Headers must be set before send() to go out with the request.
        transferRequest.getHeaders().forEach(request::header);
        request.send(result -> reportResult("upload", transferRequest, future, null, result));
        // Registered after send(), so a cancel at any point before the result arrives aborts the
        // exchange in flight.
        future.whenComplete(abortOnCancellation(request));
    }

    private void sendDownload(FileTransferRequest transferRequest, CompletableFuture<Path> future, DownloadNotifier notifier) {
        // Begin opens the target file, the header hook records Content-Length, and each content
        // chunk is written to the file and reported.
        Request request = client.newRequest(transferRequest.getUri())
                .method(HttpMethod.GET)
                .onResponseBegin(notifier)
                .onResponseHeader(notifier)
                .onResponseContent(notifier);
        transferRequest.getHeaders().forEach(request::header);
        request.send(result -> {
            // The file is closed before the future completes, so code waiting on the returned path
            // sees every byte written. The later close in notifyFinished then finds nothing to do.
            notifier.onResult();
            reportResult("download", transferRequest, future, transferRequest.getFile(), result);
        });
        future.whenComplete(abortOnCancellation(request));
    }

    /**
     * value is what a success delivers: null for an upload, or the target file for a download.
     */
    private static <T> void reportResult(String verb, FileTransferRequest transferRequest, CompletableFuture<T> future, @Nullable T value, Result result) {
        if (result.isSucceeded()) {
            // isSucceeded only rules out transport failure; the HTTP status still decides the
            // outcome. The code is null for a status that Jetty does not name.
            HttpStatus.Code code = HttpStatus.getCode(result.getResponse().getStatus());
            // A 204 completes the future with value; a 404 fails it with a FileTransferException
            // naming NOT_FOUND.
            if (HttpStatus.isSuccess(result.getResponse().getStatus())) {
                future.complete(value);
            } else {
                future.completeExceptionally(new FileTransferException("Failed to " + verb + " file " + transferRequest.getFile() + " with status code " + code, code));
            }
        } else {
            // Transport failures pass through unchanged. If the future was already cancelled, this
            // call has no effect.
            future.completeExceptionally(result.getFailure());
        }
    }

    private static <T> BiConsumer<T, ? super Throwable> abortOnCancellation(Request request) {
        return (__, error) -> {
            // Only an error that Futures.isCancellation accepts aborts the request; normal
            // completion or any other failure leaves the request alone.
            if (Futures.isCancellation(error)) {
                request.abort(error);
            }
        };
    }

    /**
     * The started flag sends UploadStarted ahead of UploadFinished even when Jetty never called
     * onBegin.
     */
    private static class UploadNotifier implements Request.Listener {

        private final AtomicBoolean started = new AtomicBoolean();
        private final AtomicLong transferredBytes = new AtomicLong(0L);

        private final FileTransferRequest request;
        private final UploadListener listener;
        private final long totalBytes;

        UploadNotifier(FileTransferRequest request, UploadListener listener, long totalBytes) {
            this.request = request;
            this.listener = listener;
            this.totalBytes = totalBytes;
        }

        @Override
        public void onBegin(Request httpRequest) {
            // Set before notifying, so the compareAndSet in notifyFinished sees a started upload
            // and does not repeat the event.
            started.set(true);
            notifyStarted();
        }

        @Override
        public void onContent(Request httpRequest, ByteBuffer content) {
            // Adds the chunk size to the running count. Chunks of 8192 and 1808 bytes of a
            // 10000-byte file report 8192, then 10000.
            long transferred = transferredBytes.addAndGet(content.remaining());
            listener.onEvent(UploadProgressed.create(Instant.now(), request, transferred, totalBytes));
        }

        void notifyFinished(@Nullable Throwable failure) {
            if (started.compareAndSet(false, true)) {
                notifyStarted();
            }
            listener.onEvent(UploadFinished.create(Instant.now(), request, failure));
        }

        private void notifyStarted() {
            listener.onEvent(UploadStarted.create(Instant.now(), request));
        }
    }

    /**
     * Writes the response body to the request's file while reporting events. The channel exists
     * only after onBegin, and totalBytes stays null when the response has no Content-Length.
     */
    private static class DownloadNotifier implements Response.BeginListener, Response.ContentListener, Response.HeaderListener {

        private final AtomicBoolean started = new AtomicBoolean();
        private final AtomicReference<Long> totalBytes = new AtomicReference<>();
        private final AtomicLong transferredBytes = new AtomicLong(0L);
        private final AtomicReference<WritableByteChannel> channel = new AtomicReference<>();

        private final FileTransferRequest request;
        private final DownloadListener listener;

        DownloadNotifier(FileTransferRequest request, DownloadListener listener) {
            this.request = request;
            this.listener = listener;
        }

        @Override
        public void onBegin(Response response) {
            started.set(true);
            notifyStarted();
            // CREATE and TRUNCATE_EXISTING mean an existing file at the target is overwritten from
            // the start, not appended to.
            openChannel();
        }

        @Override
        public boolean onHeader(Response response, HttpField field) {
            if (HttpHeader.CONTENT_LENGTH.equals(field.getHeader())) {
                totalBytes.set(field.getLongValue());
            }
            // Returns true for every header, so watching for Content-Length never drops a header
            // from the response.
            return true;
        }

        @Override
        public void onContent(Response response, ByteBuffer content) {
            // remaining() is read before writeContent drains the buffer; read afterwards, it would
            // be zero.
            long transferred = transferredBytes.addAndGet(content.remaining());
            writeContent(content);
            listener.onProgressed(DownloadProgressed.create(Instant.now(), request, transferred, totalBytes.get()));
        }

        void onResult() {
            closeChannel();
        }

        void notifyFinished(@Nullable Throwable failure) {
            if (started.compareAndSet(false, true)) {
                notifyStarted();
            }
            closeChannel();
            // Closed first, so the file is not held open while it is deleted.
            deletePartialFile(failure);
            listener.onFinished(DownloadFinished.create(Instant.now(), request, failure));
        }

        private void openChannel() {
            try {
                channel.set(Files.newByteChannel(request.getFile(), StandardOpenOption.WRITE, StandardOpenOption.CREATE,
                        StandardOpenOption.TRUNCATE_EXISTING));
            } catch (IOException e) {
                throw new UncheckedIOException("Failed to open " + request.getFile(), e);
            }
        }

        private void writeContent(ByteBuffer content) {
            try {
                // A channel write may take only part of the buffer, so this loops until nothing
                // remains.
                while (content.hasRemaining()) {
                    channel.get().write(content);
                }
            } catch (IOException e) {
                throw new UncheckedIOException("Failed to write to " + request.getFile(), e);
            }
        }

        private void closeChannel() {
            // closing multiple times is safe
            WritableByteChannel current = channel.getAndSet(null);
            if (current != null) {
                try {
                    current.close();
                } catch (IOException e) {
                    throw new UncheckedIOException("Failed to close " + request.getFile(), e);
                }
            }
        }

        private void deletePartialFile(@Nullable Throwable failure) {
            // Any failure, including a non-2xx status or a cancellation, removes the file, so a
            // 404 error body already written to it is deleted too.
            if (failure != null) {
                try {
                    Files.deleteIfExists(request.getFile());
                } catch (IOException e) {
                    throw new UncheckedIOException("Failed to delete partially downloaded file " + request.getFile(), e);
                }
            }
        }

        private void notifyStarted() {
            listener.onStarted(DownloadStarted.create(Instant.now(), request));
        }
    }
}
