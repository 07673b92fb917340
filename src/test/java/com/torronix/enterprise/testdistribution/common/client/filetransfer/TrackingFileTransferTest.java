package com.torronix.enterprise.testdistribution.common.client.filetransfer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.jetty.client.HttpClient;
import org.eclipse.jetty.http.HttpStatus;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TrackingFileTransferTest {

    /**
     * 10,000 bytes, the total every successful download and its last progress event must report.
     */
    private static final byte[] BODY = "0123456789".repeat(1000).getBytes(StandardCharsets.UTF_8);

    @TempDir
    Path dir;

    /**
     * Filled from the server's handler threads, hence a concurrent map; computeIfAbsent starts
     * each path's count at zero.
     */
    private final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();
    private HttpServer server;
    private HttpClient client;

    @BeforeEach
    void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // "/flaky" fails with 503 once and "/unnamed" with 599, a status Jetty has no code for,
        // then both serve the body; "/missing" always answers 404.
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            int hit = hits.computeIfAbsent(path, p -> new AtomicInteger()).incrementAndGet();
            // Counts start at 1, so /flaky and /unnamed fail on their first request and succeed
            // from the second on.
            boolean ok = path.equals("/file") || ((path.equals("/flaky") || path.equals("/unnamed")) && hit > 1);
            // A request without exactly "Bearer t" also takes the error branch, even for /file,
            // which then answers 404.
            if (ok && "Bearer t".equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                exchange.sendResponseHeaders(200, BODY.length);
                exchange.getResponseBody().write(BODY);
            } else {
                // A length of -1 sends the status with no body.
                exchange.sendResponseHeaders(path.equals("/flaky") ? 503 : path.equals("/unnamed") ? 599 : 404, -1);
            }
            exchange.close();
        });
        server.start();
        client = new HttpClient();
        client.start();
    }

    @AfterEach
    void stop() throws Exception {
        client.stop();
        server.stop(0);
    }

    @Test
    void downloadsIntoTheFileWithProgressEvents() throws Exception {
        RecordingListener listener = new RecordingListener();
        FileTransferRequest request = request("/file");

        Path result = TrackingFileTransfer.create(client).download(request, listener).get(10, TimeUnit.SECONDS);

        assertArrayEquals(BODY, Files.readAllBytes(result));
        DownloadFinished finished = listener.finished.get(10, TimeUnit.SECONDS);
        assertNull(finished.getFailure());
        assertInstanceOf(DownloadStarted.class, listener.events.get(0));
        // The second-to-last event must be a progress event carrying all 10,000 of 10,000 bytes;
        // any other type there fails the cast.
        DownloadProgressed last = (DownloadProgressed) listener.events.get(listener.events.size() - 2);
        assertEquals(BODY.length, last.getTransferredBytes());
        assertEquals(BODY.length, last.getTotalBytes());
        assertSame(finished, listener.events.get(listener.events.size() - 1));
    }

    @Test
    void retriesServerErrorsButNotClientErrors() throws Exception {
        TrackingFileTransfer transfer = TrackingFileTransfer.create(client);

        Path flaky = transfer.download(request("/flaky"), new RecordingListener()).get(10, TimeUnit.SECONDS);
        assertArrayEquals(BODY, Files.readAllBytes(flaky));
        // Two hits: the 503 was retried once and the second request was served.
        assertEquals(2, hits.get("/flaky").get());
        Path unnamed = transfer.download(request("/unnamed"), new RecordingListener()).get(10, TimeUnit.SECONDS);
        assertArrayEquals(BODY, Files.readAllBytes(unnamed));
        // 599 is retried like 503 although Jetty has no name for it.
        assertEquals(2, hits.get("/unnamed").get());

        RecordingListener listener = new RecordingListener();
        FileTransferRequest missing = request("/missing");
        ExecutionException e = assertThrows(ExecutionException.class,
            () -> transfer.download(missing, listener).get(10, TimeUnit.SECONDS));
        // The failure arrives wrapped in ExecutionException, its cause carrying the 404 as Jetty's
        // status code.
        assertEquals(HttpStatus.Code.NOT_FOUND, ((FileTransferException) e.getCause()).getStatus());
        // The listener is handed the very exception that failed the future.
        assertSame(e.getCause(), listener.finished.get(10, TimeUnit.SECONDS).getFailure());
        // One hit: a 404 is not retried.
        assertEquals(1, hits.get("/missing").get());
        // A failed download leaves no file at its target path.
        assertFalse(Files.exists(missing.getFile()));
    }

    private FileTransferRequest request(String path) {
        URI uri = URI.create("http://127.0.0.1:" + server.getAddress().getPort() + path);
        // The target is the path without its leading slash inside the temp dir, e.g. /flaky
        // becomes dir/flaky, so downloads in one test never share a file.
        return FileTransferRequest.create(dir.resolve(path.substring(1)), uri, Map.of("Authorization", "Bearer t"));
    }

    private static class RecordingListener implements DownloadListener {

        /**
         * Copy-on-write because events may be added from the client's threads while the test reads
         * the list.
         */
        final List<Object> events = new CopyOnWriteArrayList<>();
        /**
         * Lets a test wait for onFinished without assuming it ran before the download's own future
         * completed.
         */
        final CompletableFuture<DownloadFinished> finished = new CompletableFuture<>();

        @Override
        public void onStarted(DownloadStarted event) {
            events.add(event);
        }

        @Override
        public void onProgressed(DownloadProgressed event) {
            events.add(event);
        }

        @Override
        public void onFinished(DownloadFinished event) {
            events.add(event);
            finished.complete(event);
        }
    }
}
