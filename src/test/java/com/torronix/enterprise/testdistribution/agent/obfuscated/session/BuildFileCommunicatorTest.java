/*
 * Drives BuildFileCommunicator with two capturing channels, a real LocalFileCache in a temp
 * directory and a FileTransfer stub that writes a fixed archive. A file already in the cache is
 * unpacked at once and reported present. A missing file is reported missing, waits for a
 * DownloadInputFileFromBrokerCommand, and is then downloaded once, cached and unpacked. An
 * outgoing file goes to the build channel as a ReceiveOutputFileCommand followed by chunks that
 * together form a gzip stream. setUp must run first in each test, because it creates the cache and
 * the communicator around the bytes the stub serves.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.session;

import com.torronix.enterprise.testdistribution.agent.obfuscated.archive.ArchiveExtractor;
import com.torronix.enterprise.testdistribution.agent.obfuscated.cache.LocalFileCache;
import com.torronix.enterprise.testdistribution.agent.obfuscated.cache.LocalFileCacheConfig;
import com.torronix.enterprise.testdistribution.agent.obfuscated.messages2.DownloadInputFileFromBrokerCommand;
import com.torronix.enterprise.testdistribution.agent.obfuscated.messages2.ProtocolMessage;
import com.torronix.enterprise.testdistribution.agent.obfuscated.messages2.RequiredFilesStatusMessage;
import com.torronix.enterprise.testdistribution.agent.obfuscated.protocol.ContentHash;
import com.torronix.enterprise.testdistribution.agent.obfuscated.worker.FileChunkMessage;
import com.torronix.enterprise.testdistribution.agent.obfuscated.worker.Message;
import com.torronix.enterprise.testdistribution.agent.obfuscated.worker.ReceiveOutputFileCommand;
import com.torronix.enterprise.testdistribution.agent.protocol.FileRequest;
import com.torronix.enterprise.testdistribution.agent.registration.AgentRegistration;
import com.torronix.enterprise.testdistribution.common.client.filetransfer.DownloadListener;
import com.torronix.enterprise.testdistribution.common.client.filetransfer.FileTransfer;
import com.torronix.enterprise.testdistribution.common.client.filetransfer.FileTransferRequest;
import com.torronix.enterprise.testdistribution.common.client.filetransfer.TrackingFileTransfer;
import com.torronix.enterprise.testdistribution.common.client.filetransfer.UploadListener;
import com.torronix.enterprise.testdistribution.common.client.websocket.ChannelListener;
import com.torronix.enterprise.testdistribution.common.client.websocket.WebSocketChannel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class BuildFileCommunicatorTest {

    /**
     * Used as namespace files and value abc123, which is how both appear in the download URI
     * checked below.
     */
    private static final ContentHash HASH = ContentHash.of("files", "abc123");
    /**
     * Nothing connects to this address; only its scheme, host and port reach the download URI.
     */
    private static final URI BROKER = URI.create("ws://127.0.0.1:1/ignored");

    @TempDir
    Path dir;

    /**
     * Records what the communicator sends to the broker, so tests can compare the exact status
     * messages.
     */
    private final CaptureChannel<ProtocolMessage> brokerChannel = new CaptureChannel<>();
    /**
     * Records what goes to the build side, in send order: the receive command first, then the
     * chunks.
     */
    private final CaptureChannel<Message> buildChannel = new CaptureChannel<>();
    /**
     * Every request the stub download received; its size counts downloads.
     */
    private final List<FileTransferRequest> downloads = new ArrayList<>();

    private LocalFileCache cache;
    private BuildFileCommunicator communicator;

    private void setUp(byte[] served) {
        // A fresh cache under the test's temp directory, so no entry carries over between tests.
        cache = new LocalFileCache(LocalFileCacheConfig.of(dir.resolve("cache"), true, Duration.ofDays(1), Duration.ofDays(7)));
        // Writes the served archive to the request's file, as the HTTP download would.
        FileTransfer transfer = new FileTransfer() {
            @Override
            public CompletableFuture<Void> upload(FileTransferRequest request, UploadListener listener) {
                // The tested flows never upload, so any upload call fails the test.
                throw new UnsupportedOperationException();
            }

            @Override
            public CompletableFuture<Path> download(FileTransferRequest request, DownloadListener listener) {
                // Recorded before writing, so even a failed write counts as an attempt.
                downloads.add(request);
                try {
                    // Files.write returns the path it wrote, so the future completes with the file
                    // the communicator asked for.
                    return CompletableFuture.completedFuture(Files.write(request.getFile(), served));
                } catch (IOException e) {
                    return CompletableFuture.failedFuture(e);
                }
            }
        };
        // The registration supplier gives the broker URI and the token that the download URI and
        // the Authorization header are built from.
        communicator = new BuildFileCommunicator(brokerChannel, buildChannel, cache,
            () -> AgentRegistration.create(BROKER, "tok", Duration.ofMinutes(10)), new TrackingFileTransfer(transfer));
    }

    @Test
    void presentFileIsUnpackedAtOnce() throws Exception {
        // No bytes are served, since this flow must not download at all.
        setUp(new byte[0]);
        Path cached = cache.createTempFile(HASH);
        Files.write(cached, archive("cached content"));
        // Putting the written temp file under HASH makes the later lookup find it present.
        cache.put(HASH, cached);
        Path target = dir.resolve("out/present.txt");

        CompletableFuture<?> result = communicator.requestFiles(List.of(request(target)));

        // Already done when requestFiles returns, because a cached file is unpacked within the
        // call.
        assertTrue(result.isDone());
        result.get();
        assertEquals("cached content", Files.readString(target));
        // The first set passed to create lists missing hashes and the second lists present ones,
        // as the next test confirms with HASH in the first.
        assertEquals(List.of(RequiredFilesStatusMessage.create(Set.of(), Set.of(HASH))), brokerChannel.sent);
        assertTrue(downloads.isEmpty());
    }

    @Test
    void missingFileWaitsForTheBrokerThenIsDownloadedCachedAndUnpacked() throws Exception {
        setUp(archive("downloaded content"));
        Path target = dir.resolve("out/missing.txt");

        // The same request twice still yields one missing HASH and, later, one download.
        CompletableFuture<?> result = communicator.requestFiles(List.of(request(target), request(target)));

        assertEquals(List.of(RequiredFilesStatusMessage.create(Set.of(HASH), Set.of())), brokerChannel.sent);
        // The result stays pending until the broker's fetch command arrives.
        assertFalse(result.isDone());
        communicator.handleFetchCommand(DownloadInputFileFromBrokerCommand.create(HASH));
        result.get(10, TimeUnit.SECONDS);

        assertEquals("downloaded content", Files.readString(target));
        assertEquals(1, downloads.size());
        // The URI keeps the scheme, host and port of BROKER, drops its path, and appends
        // distribution-broker/files followed by the namespace and then the value.
        assertEquals(URI.create("ws://127.0.0.1:1/distribution-broker/files/files/abc123"), downloads.get(0).getUri());
        assertEquals(Map.of("Authorization", "Bearer tok"), downloads.get(0).getHeaders());
        // The found branch returns true and the fallback false, so this asserts HASH is now in the
        // cache.
        assertTrue(cache.get(HASH, path -> true, () -> false));

        // A quarantined entry is reported missing again and waits for a new download.
        cache.quarantine(HASH);
        // After quarantine the same request must again wait for a fetch command, and the second
        // download raises the count to 2.
        CompletableFuture<?> again = communicator.requestFiles(List.of(request(target)));
        communicator.handleFetchCommand(DownloadInputFileFromBrokerCommand.create(HASH));
        again.get(10, TimeUnit.SECONDS);
        assertEquals(2, downloads.size());
    }

    @Test
    void sentFileArrivesAsCommandThenChunksEndingWithTheLast() throws Exception {
        setUp(new byte[0]);
        // 100 KiB of seeded random bytes barely compress, so the output spans more than one chunk,
        // and the seed keeps runs reproducible.
        byte[] content = new byte[100 * 1024];
        new Random(1).nextBytes(content);
        Path source = Files.write(dir.resolve("result.bin"), content);

        communicator.sendFile(source, "results/result.bin");

        // The first build message names the target path before any content is sent.
        assertEquals(ReceiveOutputFileCommand.create("results/result.bin", false), buildChannel.sent.get(0));
        List<Message> chunks = buildChannel.sent.subList(1, buildChannel.sent.size());
        assertTrue(chunks.size() > 1);
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        for (int i = 0; i < chunks.size(); i++) {
            FileChunkMessage chunk = (FileChunkMessage) chunks.get(i);
            // Only the final chunk has isLast set.
            assertEquals(i == chunks.size() - 1, chunk.isLast());
            received.write(chunk.getContent().getBytes());
        }
        // The chunk contents joined in order form one gzip stream that must inflate to exactly the
        // original bytes.
        assertArrayEquals(content, new GZIPInputStream(new ByteArrayInputStream(received.toByteArray())).readAllBytes());
    }

    /**
     * Builds a request for HASH's namespace and value to be unpacked to target, passing false as
     * the third argument.
     */
    private static FileRequest request(Path target) {
        return FileRequest.create(HASH.getNamespace(), HASH.getValue(), false, target);
    }

    /**
     * Packs one temp file holding content with ArchiveExtractor.writeTo, giving the archive bytes
     * that the communicator later unpacks to the target.
     */
    private byte[] archive(String content) throws IOException {
        Path file = Files.writeString(Files.createTempFile(dir, "source", ".txt"), content);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ArchiveExtractor.writeTo(file, out);
        return out.toByteArray();
    }

    /**
     * A channel that only records sent messages; listeners are ignored, so nothing is ever
     * delivered back to the communicator.
     */
    private static class CaptureChannel<T> implements WebSocketChannel<T> {
        final List<T> sent = new ArrayList<>();

        @Override
        public boolean send(T message) {
            // Returns the list's add result, so every send counts as accepted.
            return sent.add(message);
        }

        @Override
        public void flush() {
        }

        @Override
        public void addListener(ChannelListener<? super T> listener) {
        }

        @Override
        public void removeListener(ChannelListener<? super T> listener) {
        }
    }
}
