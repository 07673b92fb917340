/*
 * Downloads content-addressed files from the distribution broker into temporary files. download
 * builds a broker URL from the hash's namespace and value and the current registration. It creates
 * a temporary file through FileCache and starts a tracked transfer that carries a bearer token
 * header; the returned future completes with that path. One shared DownloadEventListener records
 * the start time and transferred bytes per request, then logs the outcome when each download
 * finishes. close cancels all transfers through the client.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.session;

import com.torronix.enterprise.testdistribution.agent.obfuscated.cache.FileCache;
import com.torronix.enterprise.testdistribution.agent.obfuscated.g.Futures;
import com.torronix.enterprise.testdistribution.agent.obfuscated.format.ByteSizeFormat;
import com.torronix.enterprise.testdistribution.agent.obfuscated.protocol.ContentHash;
import com.torronix.enterprise.testdistribution.agent.obfuscated.format.DurationFormat;
import com.torronix.enterprise.testdistribution.agent.registration.AgentRegistration;
import com.torronix.enterprise.testdistribution.agent.registration.RegistrationProvider;
import com.torronix.enterprise.testdistribution.common.client.filetransfer.DownloadFinished;
import com.torronix.enterprise.testdistribution.common.client.filetransfer.DownloadListener;
import com.torronix.enterprise.testdistribution.common.client.filetransfer.DownloadProgressed;
import com.torronix.enterprise.testdistribution.common.client.filetransfer.DownloadStarted;
import com.torronix.enterprise.testdistribution.common.client.filetransfer.FileTransferRequest;
import com.torronix.enterprise.testdistribution.common.client.filetransfer.TrackingFileTransfer;
import com.torronix.enterprise.testdistribution.common.client.websocket.HeaderContributor;
import com.torronix.nullability.Nullable;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class RemoteFileFetcher {

    private static final Logger logger = LoggerFactory.getLogger(RemoteFileFetcher.class);

    /**
     * One listener serves every download; its map is keyed by request, so concurrent downloads are
     * tracked separately.
     */
    private final DownloadEventListener listener = new DownloadEventListener();
    private final RegistrationProvider registrationProvider;
    private final TrackingFileTransfer fileTransferClient;
    private final FileCache tempFileCreator;

    RemoteFileFetcher(RegistrationProvider registrationProvider, TrackingFileTransfer fileTransferClient, FileCache tempFileCreator) {
        this.registrationProvider = registrationProvider;
        this.fileTransferClient = fileTransferClient;
        this.tempFileCreator = tempFileCreator;
    }

    /**
     * Never throws: any exception while preparing the request, such as an IOException creating the
     * temporary file, becomes a failed future. Callers therefore see every error through the
     * future.
     */
    CompletableFuture<Path> download(ContentHash hash) {
        try {
            return doDownload(hash);
        } catch (Exception e) {
            return CompletableFuture.failedFuture(e);
        }
    }

    private CompletableFuture<Path> doDownload(ContentHash hash) throws IOException {
        AgentRegistration registration = registrationProvider.getRegistration();
        // The path starts with a slash, so resolve keeps only the scheme and authority of the
        // broker URI and drops any path it had.
        URI uri = registration.getDistributionBrokerUri().resolve("/distribution-broker/files/" + hash.getNamespace() + "/" + hash.getValue());
        Path tempFile = createTempFile(hash);
        // The token comes from the same registration as the URI, so both refer to the same broker.
        CompletableFuture<Path> future = fileTransferClient.download(
            FileTransferRequest.create(
                tempFile,
                uri,
                Map.of(HeaderContributor.AUTHORIZATION, "Bearer " + registration.getToken())
            ),
            listener
        );
        // On any failure, cancellation included, the temporary file is deleted. On success it is
        // left in place for the caller.
        future.whenComplete((r, t) -> {
            if (t != null) {
                deleteQuietly(tempFile);
            }
        });
        return future;
    }

    private Path createTempFile(ContentHash hash) throws IOException {
        Path tempFile = tempFileCreator.createTempFile(hash);
        // deleteOnExit removes files that are still present when the JVM exits normally.
        tempFile.toFile().deleteOnExit();
        return tempFile;
    }

    /**
     * Failures are logged rather than thrown, because this runs inside a future completion
     * callback.
     */
    private static void deleteQuietly(Path path) {
        try {
            Files.deleteIfExists(path);
        } catch (IOException e) {
            logger.error("Failed to delete temporary file: " + path, e);
        }
    }

    void close() {
        fileTransferClient.cancelAll();
    }

    private static class DownloadEventListener implements DownloadListener {

        /**
         * An entry is added in onStarted and removed in onFinished, so the map holds only
         * downloads in progress.
         */
        private final ConcurrentMap<FileTransferRequest, DownloadInfo> downloads = new ConcurrentHashMap<>();

        @Override
        public void onStarted(DownloadStarted event) {
            downloads.put(event.getRequest(), new DownloadInfo());
            logger.debug("Starting download of file from {}", event.getRequest().getUri());
        }

        @Override
        public void onProgressed(DownloadProgressed event) {
            // Keeps only the latest transferred byte count, overwriting earlier ones.
            downloads.get(event.getRequest()).sizeBytes = event.getTransferredBytes();
        }

        @Override
        public void onFinished(DownloadFinished event) {
            FileTransferRequest request = event.getRequest();
            // Removing the entry here keeps the map from growing as downloads complete.
            DownloadInfo downloadInfo = downloads.remove(request);
            Duration elapsedTime = downloadInfo.elapsed();
            String size = ByteSizeFormat.format(downloadInfo.sizeBytes);
            // Cancellation is checked first and logged at debug, like a success. Any other failure
            // is logged as a warning with the throwable as the extra final argument, which SLF4J
            // prints as a stack trace.
            if (Futures.isCancellation(event.getFailure())) {
                logger.debug("Cancelled download of file from {} in {} ({})", request.getUri(), DurationFormat.format(elapsedTime), size);
            } else if (event.getFailure() == null) {
                logger.debug("Finished download of file from {} in {} ({})", request.getUri(), DurationFormat.format(elapsedTime), size);
            } else {
                logger.warn("Failed to download file from {} in {} ({})", request.getUri(), DurationFormat.format(elapsedTime), size, event.getFailure());
            }
        }

        private static class DownloadInfo {

            /**
             * Captured when onStarted creates the entry, so elapsed measures time since the
             * download started.
             */
            private final Instant startTime = Instant.now();

            /**
             * Stays null if no progress event arrives before the download finishes.
             */
            @Nullable
            private Long sizeBytes;

            Duration elapsed() {
                return Duration.between(startTime, Instant.now());
            }

        }

    }

}
