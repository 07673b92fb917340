/*
 * Gives a running worker its input files and a path back to the build. requestFiles looks up each
 * requested content hash in the local cache, records one pending future per missing hash and
 * reports missing and present hashes to the broker. It returns a future that completes once every
 * request has been unpacked to its target path. Download commands from the broker go to
 * handleFetchCommand, which stores the file in the cache and completes the matching pending
 * future, so waiting requests then unpack from the cache. reset cancels all waits and closes the
 * downloader.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.session;

import com.torronix.enterprise.testdistribution.agent.obfuscated.worker.Message;
import com.torronix.enterprise.testdistribution.agent.obfuscated.worker.WorkerMessage;
import com.torronix.enterprise.testdistribution.agent.obfuscated.messages2.DownloadInputFileFromBrokerCommand;
import com.torronix.enterprise.testdistribution.agent.obfuscated.messages2.ProtocolMessage;
import com.torronix.enterprise.testdistribution.agent.obfuscated.messages2.RequiredFilesStatusMessage;
import com.torronix.enterprise.testdistribution.agent.obfuscated.archive.ArchiveExtractor;
import com.torronix.enterprise.testdistribution.agent.obfuscated.protocol.ContentHash;
import com.torronix.enterprise.testdistribution.agent.obfuscated.protocol.Envelope;
import com.torronix.enterprise.testdistribution.agent.obfuscated.cache.LocalFileCache;
import com.torronix.enterprise.testdistribution.agent.protocol.BuildCommunicator;
import com.torronix.enterprise.testdistribution.agent.protocol.FileRequest;
import com.torronix.enterprise.testdistribution.agent.registration.RegistrationProvider;
import com.torronix.enterprise.testdistribution.common.client.filetransfer.TrackingFileTransfer;
import com.torronix.enterprise.testdistribution.common.client.websocket.WebSocketChannel;
import com.torronix.nullability.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

class BuildFileCommunicator implements BuildCommunicator {

    private final WebSocketChannel<ProtocolMessage> brokerChannel;
    private final WebSocketChannel<Message> buildChannel;
    /**
     * Sends worker files over the build channel through its send method.
     */
    private final FileSender fileSender;
    private final FileUnpacker unpacker;
    private final LocalFileCache cache;
    /**
     * One future per missing hash, completed and removed when that hash's download ends and shared
     * by every request for the same hash.
     */
    private final ConcurrentMap<ContentHash, CompletableFuture<?>> pendingTransfers = new ConcurrentHashMap<>();
    private final RemoteFileFetcher fileDownloader;

    public BuildFileCommunicator(
            WebSocketChannel<ProtocolMessage> brokerChannel,
            WebSocketChannel<Message> buildChannel,
            LocalFileCache cache,
            RegistrationProvider registrationProvider,
            TrackingFileTransfer fileTransferClient
    ) {
        // Uses unpackArchive as the unpacker; the package-level constructor below lets another
        // unpacker be supplied.
        this(
                brokerChannel,
                buildChannel,
                cache,
                registrationProvider,
                fileTransferClient,
                BuildFileCommunicator::unpackArchive
        );
    }

    BuildFileCommunicator(
            WebSocketChannel<ProtocolMessage> brokerChannel,
            WebSocketChannel<Message> buildChannel,
            LocalFileCache cache,
            RegistrationProvider registrationProvider,
            TrackingFileTransfer fileTransferClient,
            FileUnpacker unpacker
    ) {
        this.brokerChannel = brokerChannel;
        this.buildChannel = buildChannel;
        this.cache = cache;
        this.fileSender = new FileSender(buildChannel::send);
        this.fileDownloader = new RemoteFileFetcher(registrationProvider, fileTransferClient, cache);
        this.unpacker = unpacker;
    }

    /**
     * Number of missing hashes still waiting for a download to finish.
     */
    int pendingCount() {
        return pendingTransfers.size();
    }

    /**
     * Synchronized with completePendingTransfer and reset, so no future can be removed between the
     * status report and requestFile reading it.
     */
    @Override
    synchronized public CompletableFuture<?> requestFiles(List<FileRequest> requests) {
        RequiredFilesStatusMessage statusMessage = buildFileStatus(requests);
        reportFileStatus(statusMessage);
        return requestAllFiles(requests);
    }

    private RequiredFilesStatusMessage buildFileStatus(List<FileRequest> requests) {
        Set<ContentHash> missing = new LinkedHashSet<>();
        Set<ContentHash> present = new LinkedHashSet<>();
        // Hashes are deduplicated and kept in first-seen order, and each lands in one set. For
        // example, requests A, B, A with only A cached give present {A} and missing {B}.
        requests.stream()
                .map(BuildFileCommunicator::hashOf)
                .distinct()
                .forEach(hash ->
                        cache.get(hash,
                                __ -> present.add(hash),
                                () -> missing.add(hash)));
        return RequiredFilesStatusMessage.create(missing, present);
    }

    private void reportFileStatus(RequiredFilesStatusMessage statusMessage) {
        // computeIfAbsent keeps a future that an earlier call is already waiting on, so two calls
        // that both miss a hash share one download. Futures are registered before the report is
        // sent.
        statusMessage.getMissingFiles().forEach(hash ->
                pendingTransfers.computeIfAbsent(hash, absent -> new CompletableFuture<>()));
        brokerChannel.send(statusMessage);
    }

    private CompletableFuture<?> requestAllFiles(List<FileRequest> requests) {
        // There is one future per request, not per hash, so duplicate requests each unpack. allOf
        // fails if any single request fails.
        return CompletableFuture.allOf(requests.stream().map(this::requestFile).toArray(CompletableFuture[]::new));
    }

    private CompletableFuture<?> requestFile(FileRequest request) {
        ContentHash hash = hashOf(request);
        return cache.get(
                hash,
                cachedFile -> unpackCachedFile(request, cachedFile),
                () -> {
                    // A failed download skips thenCompose and its failure reaches the caller.
                    // After a success the cache is read again, and a missing entry becomes an
                    // IllegalStateException.
                    CompletableFuture<?> completion = pendingTransfers.get(hash);
                    return completion.thenCompose(transferComplete ->
                            cache.get(
                                    hash,
                                    cachedFile -> unpackCachedFile(request, cachedFile),
                                    () -> {
                                        throw new IllegalStateException("Cache should have contained the transferred file for " + request);
                                    }
                            )
                    );
                }
        );
    }

    private static ContentHash hashOf(FileRequest request) {
        return ContentHash.of(request.getContentHashNamespace(), request.getContentHashValue());
    }

    @Override
    public void sendFile(Path source, String targetPath) {
        fileSender.transfer(source, targetPath);
    }

    @Override
    public void sendMessage(byte[] payload) {
        buildChannel.send(WorkerMessage.create(Envelope.create(payload)));
    }

    /**
     * An unpack failure quarantines the hash and comes back as a failed future, not a thrown
     * exception, so allOf reports it.
     */
    private CompletableFuture<?> unpackCachedFile(FileRequest request, Path cachedFile) {
        try {
            unpacker.unpack(cachedFile, request.isDirectory(), request.getTargetPath());
            return CompletableFuture.completedFuture(null);
        } catch (IOException e) {
            // Quarantine the cache entry that could not be unpacked
            this.cache.quarantine(hashOf(request));
            return CompletableFuture.failedFuture(
                    new UncheckedIOException(
                            String.format("Failed to unpack cache entry '%s' to '%s'",
                                    cachedFile, request.getTargetPath()),
                            e
                    )
            );
        }
    }

    public void handleFetchCommand(DownloadInputFileFromBrokerCommand command) {
        ContentHash hash = command.getHash();
        // The pending future is completed whether the download or the cache put succeeds or fails;
        // t carries the first failure.
        fileDownloader.download(hash)
            .thenAccept(tempFile -> cache.put(hash, tempFile))
            .whenComplete((r, t) -> completePendingTransfer(hash, t));
    }

    // The future is removed, so a later request for the hash waits for a new download. Locking
    // keeps the removal out of requestFiles, between its status report and its wait.
    private synchronized void completePendingTransfer(ContentHash hash, @Nullable Throwable t) {
        // remove returns null when reset has already cleared the map or the hash was never
        // reported missing, and then nothing is completed.
        CompletableFuture<?> transfer = pendingTransfers.remove(hash);
        if (transfer != null) {
            if (t == null) {
                transfer.complete(null);
            } else {
                transfer.completeExceptionally(t);
            }
        }
    }

    /**
     * Cancelled futures fail every dependent requestFiles result with a CancellationException;
     * downloads that finish later find no future.
     */
    synchronized void reset() {
        fileDownloader.close();
        pendingTransfers.values().forEach(f -> f.cancel(false));
        pendingTransfers.clear();
    }

    /**
     * The stream is closed once extraction ends, even if extraction throws.
     */
    private static void unpackArchive(Path archivePath, boolean directory, Path targetPath) throws IOException {
        try (InputStream in = Files.newInputStream(archivePath)) {
            ArchiveExtractor.extract(in, directory, targetPath);
        }
    }

    interface FileUnpacker {
        void unpack(Path archivePath, boolean directory, Path targetPath) throws IOException;
    }
}
