/*
 * Checks how a JarBackedWorker that is blocked fetching its jar ends its start call. When stopped,
 * or when the ShutdownController shuts down, start must end with a CancellationException and no
 * worker may ever be built. A stub BuildCommunicator returns the shared fetch future and counts
 * down the fetching latch. Each test therefore acts only once start, running on the executor's
 * thread, is waiting on that future.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.session;

import com.torronix.enterprise.testdistribution.agent.obfuscated.protocol.ContentHash;
import com.torronix.enterprise.testdistribution.agent.protocol.BuildCommunicator;
import com.torronix.enterprise.testdistribution.agent.protocol.FileRequest;
import com.torronix.enterprise.testdistribution.agent.protocol.WorkerContext;
import com.torronix.enterprise.testdistribution.buildenv.DefaultBuildEnvironment;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class JarBackedWorkerTest {

    private final ShutdownController shutdownController = new ShutdownController();
    /**
     * Never completed by the test; only cancellation ends it.
     */
    private final CompletableFuture<Void> fetch = new CompletableFuture<>();
    /**
     * Released when requestFiles is called, marking that start has begun waiting for the jar.
     */
    private final CountDownLatch fetching = new CountDownLatch(1);
    private final AtomicBoolean workerCreated = new AtomicBoolean();
    /**
     * The factory both fails and records the call, so a worker creation is caught even if the
     * thrown error were swallowed inside start.
     */
    private final JarBackedWorker worker = new JarBackedWorker(jar -> {
        workerCreated.set(true);
        throw new AssertionError("no worker may be created");
    }, ContentHash.of("jar1"), shutdownController);
    /**
     * start blocks, so it runs on its own thread while the test thread stops it.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @AfterEach
    void tearDown() {
        // Interrupts a start that is still blocked when an assertion failed before it finished.
        executor.shutdownNow();
    }

    @Test
    void stopWhileFetchingTheJarEndsStartAsCancelled() throws Exception {
        Future<?> start = startWhileFetching();

        worker.stop();
        fetch.cancel(false); // as the session's reset of pending transfers does

        // The message must still name the stop, even though the cancelled fetch is what lets start
        // return.
        assertCancelled(start, "worker was stopped");
    }

    @Test
    void shutdownWhileFetchingTheJarCancelsTheFetch() throws Exception {
        Future<?> start = startWhileFetching();

        // Unlike stop, shutdown needs no outside cancel, because it cancels the fetch itself, as
        // the last assertion confirms.
        shutdownController.shutdown("agent received shutdown signal");

        assertCancelled(start, "shutdown in progress");
        assertTrue(fetch.isCancelled());
    }

    private Future<?> startWhileFetching() throws InterruptedException {
        BuildCommunicator communicator = new BuildCommunicator() {
            @Override
            public CompletableFuture<?> requestFiles(List<FileRequest> requests) {
                fetching.countDown();
                return fetch;
            }

            @Override
            public void sendFile(Path source, String targetPath) {
            }

            @Override
            public void sendMessage(byte[] payload) {
            }
        };
        // The progress callback ignores its input; only the communicator matters here.
        WorkerContext context = WorkerContext.create(communicator, DefaultBuildEnvironment.current(), progress -> { });
        Future<?> start = executor.submit(() -> {
            worker.start(context);
            return null;
        });
        // Waiting for the latch ensures start is inside the fetch before the test stops anything.
        assertTrue(fetching.await(10, TimeUnit.SECONDS));
        return start;
    }

    private void assertCancelled(Future<?> start, String message) {
        // The Future wraps the CancellationException, and its message tells which path ended
        // start.
        ExecutionException e = assertThrows(ExecutionException.class, () -> start.get(10, TimeUnit.SECONDS));
        assertInstanceOf(CancellationException.class, e.getCause());
        assertEquals(message, e.getCause().getMessage());
        assertFalse(workerCreated.get());
    }
}
