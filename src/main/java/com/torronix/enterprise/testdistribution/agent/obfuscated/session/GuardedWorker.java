/*
 * Wraps a Worker so that the BuildCommunicator it receives stops working once the worker is
 * stopped. start swaps the context's communicator for a GuardedBuildCommunicator, and handle and
 * initiateShutdown pass straight through. stop stops the delegate first and then marks the
 * communicator stopped. After that, any requestFiles, sendFile or sendMessage call throws
 * IllegalStateException.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.session;

import com.torronix.enterprise.testdistribution.agent.protocol.BuildCommunicator;
import com.torronix.enterprise.testdistribution.agent.protocol.FileRequest;
import com.torronix.enterprise.testdistribution.agent.protocol.Worker;
import com.torronix.enterprise.testdistribution.agent.protocol.WorkerContext;
import com.torronix.nullability.Nullable;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;

class GuardedWorker implements Worker {

    private final Worker delegate;

    /**
     * Null until start runs, so a stop before start only stops the delegate.
     */
    @Nullable
    private GuardedBuildCommunicator communicator;

    GuardedWorker(Worker delegate) {
        this.delegate = delegate;
    }

    @Override
    public void start(WorkerContext context) throws Exception {
        communicator = new GuardedBuildCommunicator(context.getBuildCommunicator());
        delegate.start(context.withBuildCommunicator(communicator));
    }

    @Override
    public void handle(byte[] message) throws Exception {
        delegate.handle(message);
    }

    @Override
    public void initiateShutdown(String reason) {
        delegate.initiateShutdown(reason);
    }

    @Override
    public void stop() {
        // The delegate is stopped before the guard closes, so it can still use the communicator
        // while it stops.
        delegate.stop();
        if (communicator != null) {
            communicator.markStopped();
        }
    }

    private static final class GuardedBuildCommunicator implements BuildCommunicator {

        private final BuildCommunicator delegate;
        /**
         * Set once by markStopped and never reset, so the guard cannot be reopened.
         */
        private boolean stopped;

        private GuardedBuildCommunicator(BuildCommunicator delegate) {
            this.delegate = delegate;
        }

        @Override
        public CompletableFuture<?> requestFiles(List<FileRequest> request) {
            checkNotStopped();
            return delegate.requestFiles(request);
        }

        @Override
        public void sendFile(Path source, String targetPath) {
            checkNotStopped();
            delegate.sendFile(source, targetPath);
        }

        @Override
        public void sendMessage(byte[] payload) {
            checkNotStopped();
            delegate.sendMessage(payload);
        }

        private void checkNotStopped() {
            if (stopped) {
                throw new IllegalStateException("Can't use the BuildCommunicator after the worker was stopped");
            }
        }

        void markStopped() {
            stopped = true;
        }

    }

}
