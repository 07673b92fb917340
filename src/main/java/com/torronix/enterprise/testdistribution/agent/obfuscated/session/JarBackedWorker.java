/*
 * Worker that fetches its real implementation as a jar before running it. start asks the build
 * communicator for the file matching workerJarHash, placed in a fresh temporary directory. It
 * waits for that request while a shutdown listener stands ready to cancel it, then builds the
 * delegate from the jar through the factory and starts it. stop and startDelegate share the
 * instance lock and the stopRequested flag, so a stop during the download means the delegate is
 * never created.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.session;

import com.torronix.enterprise.testdistribution.agent.obfuscated.protocol.ContentHash;
import com.torronix.enterprise.testdistribution.agent.protocol.FileRequest;
import com.torronix.enterprise.testdistribution.agent.protocol.Worker;
import com.torronix.enterprise.testdistribution.agent.protocol.WorkerContext;
import com.torronix.nullability.Nullable;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;

class JarBackedWorker implements Worker {

    private final AtomicBoolean stopRequested = new AtomicBoolean();
    private final Function<Path, Worker> workerFactory;
    private final ContentHash workerJarHash;
    private final ShutdownController shutdownController;

    /**
     * Assigned only after the delegate's start returns; until then handle and initiateShutdown
     * throw NullPointerException.
     */
    @Nullable
    private volatile Worker delegate;

    JarBackedWorker(Function<Path, Worker> workerFactory, ContentHash workerJarHash, ShutdownController shutdownController) {
        this.workerFactory = workerFactory;
        this.workerJarHash = workerJarHash;
        this.shutdownController = shutdownController;
    }

    @Override
    public void start(WorkerContext context) throws Exception {
        Path targetFile = Files.createTempDirectory("test-distribution-worker")
            .resolve("test-distribution-worker.jar");
        CompletableFuture<?> future = context.getBuildCommunicator().requestFiles(
            Collections.singletonList(fileRequestFor(targetFile))
        );
        try {
            // If a shutdown arrives while waiting, the listener cancels the future, so get throws
            // and the catch below runs.
            shutdownController.runWithListener(__ -> future.cancel(true), future::get);
        } catch (Exception e) {
            if (stopRequested.get()) {
                throw new CancellationException("worker was stopped");
            } else if (shutdownController.isShutdown()) {
                throw new CancellationException("shutdown in progress");
            } else {
                throw e;
            }
        }
        startDelegate(context, targetFile);
    }

    private FileRequest fileRequestFor(Path targetFile) {
        return FileRequest.create(workerJarHash.getNamespace(), workerJarHash.getValue(), false, targetFile);
    }

    @Override
    public void handle(byte[] message) throws Exception {
        Objects.requireNonNull(delegate).handle(message);
    }

    @Override
    public void initiateShutdown(String reason) {
        Objects.requireNonNull(delegate).initiateShutdown(reason);
    }

    @Override
    public void stop() {
        // compareAndSet makes sure repeated stop calls run stopDelegate at most once.
        if (stopRequested.compareAndSet(false, true)) {
            stopDelegate();
        }
    }

    private synchronized void startDelegate(WorkerContext context, Path targetFile) throws Exception {
        // Checked under the lock that stopDelegate also takes. Either this sees the flag and skips
        // creation, or stopDelegate waits until the delegate is assigned and then stops it.
        if (stopRequested.get()) {
            // stopped while loading the file
            return;
        }
        Worker worker = workerFactory.apply(targetFile);
        worker.start(context);
        delegate = worker;
    }

    private synchronized void stopDelegate() {
        Worker worker = delegate;
        if (worker != null) {
            worker.stop();
            delegate = null;
        }
    }

}
