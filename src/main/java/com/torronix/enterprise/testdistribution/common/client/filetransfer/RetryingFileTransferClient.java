/*
 * Wraps another FileTransfer so that each upload and download is retried through Failsafe. An
 * attempt is repeated when it fails with a Jetty HttpResponseException, or with a
 * FileTransferException whose status is missing or is not a 4xx client error. Two executors are
 * built from the same settings, one for each result type. Each attempt calls the delegate again
 * with the same request and listener.
 */
package com.torronix.enterprise.testdistribution.common.client.filetransfer;

import dev.failsafe.Failsafe;
import dev.failsafe.FailsafeExecutor;
import dev.failsafe.RetryPolicy;

import java.nio.file.Path;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;

import org.eclipse.jetty.client.HttpResponseException;
import org.eclipse.jetty.http.HttpStatus;

import com.torronix.enterprise.testdistribution.agent.obfuscated.retry.RetryPolicies;

public class RetryingFileTransferClient implements FileTransfer {
    private final FileTransfer delegate;
    private final FailsafeExecutor<Void> voidExecutor;
    private final FailsafeExecutor<Path> pathExecutor;

    RetryingFileTransferClient(FileTransfer delegate) {
        // Defaults to 30 attempts in total, with one second between them.
        this(delegate, 30, Duration.ofSeconds(1));
    }

    RetryingFileTransferClient(FileTransfer delegate, int maxAttempts, Duration retryDelay) {
        this.delegate = delegate;
        this.voidExecutor = Failsafe.with(retryPolicy(maxAttempts, retryDelay));
        this.pathExecutor = Failsafe.with(retryPolicy(maxAttempts, retryDelay));
    }

    @Override
    public CompletableFuture<Void> upload(FileTransferRequest request, UploadListener listener) {
        // The supplier is run once per attempt, so every retry is a fresh delegate.upload call,
        // and the same listener may get events from more than one attempt.
        return voidExecutor.getStageAsync(() -> delegate.upload(request, listener));
    }

    @Override
    public CompletableFuture<Path> download(FileTransferRequest request, DownloadListener listener) {
        return pathExecutor.getStageAsync(() -> delegate.download(request, listener));
    }

    private static <T> RetryPolicy<T> retryPolicy(int maxAttempts, Duration retryDelay) {
        return RetryPolicies.<T>builder()
            .handle(HttpResponseException.class)
            .handleIf(RetryingFileTransferClient::isRetryable)
            .withMaxAttempts(maxAttempts)
            .withDelay(retryDelay)
            .build();
    }

    /**
     * A FileTransferException with a 4xx status is final, and any other FileTransferException is
     * retried. All other throwables are retried only through the HttpResponseException rule above.
     */
    private static boolean isRetryable(Throwable throwable) {
        if (throwable instanceof FileTransferException) {
            // A status without a Jetty code is retried like a server error.
            HttpStatus.Code status = ((FileTransferException) throwable).getStatus();
            return status == null || !status.isClientError();
        }
        return false;
    }
}
