/*
 * Drives one broker connection for the agent. It opens a broker channel with a fixed V2 protocol
 * and a build channel whose protocol comes from the latest StartWorkerCommand, then dispatches
 * what arrives on each. A StartWorkerCommand builds a layered worker and starts it on a
 * single-thread executor, sending WorkerReadyMessage unless the start was cancelled. Worker
 * messages from the build channel go to the current worker. A StopWorkerCommand stops that worker,
 * resets file transfers, cleans the cache and reports idle. currentWorker is the state that
 * starting, stopping, shutdown and forwarding all check, and close must run when the connection
 * ends.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.session;

import com.torronix.enterprise.testdistribution.agent.obfuscated.messages2.AgentIdleMessage;
import com.torronix.enterprise.testdistribution.agent.obfuscated.messages2.DownloadInputFileFromBrokerCommand;
import com.torronix.enterprise.testdistribution.agent.obfuscated.messages2.ProtocolMessage;
import com.torronix.enterprise.testdistribution.agent.obfuscated.messages2.RegisterAgentCommand;
import com.torronix.enterprise.testdistribution.agent.obfuscated.messages2.StartWorkerCommand;
import com.torronix.enterprise.testdistribution.agent.obfuscated.messages2.StopWorkerCommand;
import com.torronix.enterprise.testdistribution.agent.obfuscated.messages2.UpdateAuthTokenCommand;
import com.torronix.enterprise.testdistribution.agent.obfuscated.worker.Message;
import com.torronix.enterprise.testdistribution.agent.obfuscated.worker.WorkerMessage;
import com.torronix.enterprise.testdistribution.agent.obfuscated.worker.WorkerReadyMessage;
import com.torronix.enterprise.testdistribution.agent.obfuscated.support.ProtocolFactory;
import com.torronix.enterprise.testdistribution.agent.obfuscated.protocol.AgentProtocol;
import com.torronix.enterprise.testdistribution.agent.obfuscated.protocol.ProtocolVersion;
import com.torronix.enterprise.testdistribution.agent.obfuscated.progress.ProgressListener;
import com.torronix.enterprise.testdistribution.agent.obfuscated.progress.ProgressReporter;
import com.torronix.enterprise.testdistribution.agent.obfuscated.cache.LocalFileCache;
import com.torronix.enterprise.testdistribution.agent.protocol.Worker;
import com.torronix.enterprise.testdistribution.agent.protocol.WorkerContext;
import com.torronix.enterprise.testdistribution.agent.registration.RegistrationProvider;
import com.torronix.enterprise.testdistribution.broker.protocol.model.AgentCapability;
import com.torronix.enterprise.testdistribution.broker.protocol.model.PoolId;
import com.torronix.enterprise.testdistribution.buildenv.BuildEnvironment;
import com.torronix.enterprise.testdistribution.common.client.filetransfer.TrackingFileTransfer;
import com.torronix.enterprise.testdistribution.common.client.websocket.WebSocketChannel;
import com.torronix.enterprise.testdistribution.common.client.websocket.WebSocketConnection;
import com.torronix.nullability.Nullable;

import java.io.Closeable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.file.Path;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class AgentSession implements ShutdownController.ShutdownListener, Closeable {

    private static final Logger logger = LoggerFactory.getLogger(AgentSession.class);

    private final WebSocketConnection connection;
    private final WebSocketChannel<ProtocolMessage> brokerChannel;
    private final WebSocketChannel<Message> buildChannel;
    private final Function<Path, Worker> workerFactory;
    private final BuildFileCommunicator communicator;
    private final ProgressListener progressListener;
    private final ProgressReporter progressReporter;

    /**
     * Worker starts run here, one at a time and off the thread that delivers messages; shutdownNow
     * in close interrupts a start still running.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final WorkerContext workerContext;
    private final LocalFileCache localFileCache;
    private final ShutdownController shutdownController;

    /**
     * Non-null from startWorker until stopWorker or a failed start clears it; onShutdown reads it
     * to decide whether to terminate at once.
     */
    private final AtomicReference<Worker> currentWorker = new AtomicReference<>();
    /**
     * Lets stopWorker keep a start that is still running from sending WorkerReadyMessage after the
     * stop.
     */
    private final CancellationFlag cancellation = new CancellationFlag();

    /**
     * Set from each job request before the worker starts. It stays null until the first
     * StartWorkerCommand arrives.
     */
    private final AtomicReference<ProtocolVersion> protocolVersion = new AtomicReference<>();

    /**
     * The latest start task, kept so stopWorker can cancel a start that has not finished.
     */
    @Nullable
    private Future<Void> workerFuture;

    AgentSession(
        WebSocketConnection connection,
        Function<Path, Worker> workerFactory,
        LocalFileCache localFileCache,
        RegistrationProvider registrationProvider,
        TrackingFileTransfer fileTransferClient,
        ProgressListener progressListener,
        ProgressReporter progressReporter,
        BuildEnvironment buildEnvironment,
        ShutdownController shutdownController
    ) {
        this.connection = connection;
        // The broker protocol is built once here, but the build channel gets a supplier that reads
        // protocolVersion when called. This field is still null during construction.
        AgentProtocol<ProtocolMessage> agentBrokerProtocol = ProtocolFactory.forBroker(ProtocolVersion.V2);
        this.brokerChannel = connection.openChannel(ProtocolFactory.BROKER_CHANNEL, () -> agentBrokerProtocol)
            .onMessage(this::handleBrokerMessage);
        this.buildChannel = connection.openChannel(ProtocolFactory.BUILD_CHANNEL, () -> ProtocolFactory.forBuild(protocolVersion.get()))
            .onMessage(this::handleBuildMessage);
        this.workerFactory = workerFactory;
        this.localFileCache = localFileCache;
        this.shutdownController = shutdownController;
        // Both channels are handed to the communicator, which sends file status to the broker and
        // files and payloads to the build.
        this.communicator = new BuildFileCommunicator(brokerChannel, buildChannel, localFileCache, registrationProvider, fileTransferClient);
        this.progressListener = progressListener;
        this.progressReporter = progressReporter;
        this.workerContext = WorkerContext.create(communicator, buildEnvironment, progressListener);
        // Registered here and removed in close, so shutdown notices reach this session only while
        // it is open.
        shutdownController.addListener(this);
    }

    @Override
    public void onShutdown(String reason) {
        // A running worker is left to finish. The connection is then terminated later, by the
        // StopWorkerCommand handler or by a worker start that fails during shutdown.
        if (currentWorker.get() == null) { // Only terminate when the worker is not currently executing
            connection.terminate();
        }
    }

    /**
     * A null name falls back to the host name, which is also sent on its own; progress reporting
     * over the broker channel starts only after registration is sent.
     */
    void sendRegistration(@Nullable String name, Set<AgentCapability> capabilities, @Nullable PoolId poolId) {
        String hostname = getHostName();
        String sanitizedName = name == null ? hostname : name;
        ProtocolMessage message = RegisterAgentCommand.create(sanitizedName, hostname, capabilities, poolId);
        brokerChannel.send(message);
        progressReporter.start(brokerChannel);
    }

    void sendAuthToken(String jwt) {
        brokerChannel.send(UpdateAuthTokenCommand.create(jwt));
    }

    void handleBrokerMessage(ProtocolMessage message) {
        if (message instanceof StartWorkerCommand) {
            startWorker((StartWorkerCommand) message);
        } else if (message instanceof StopWorkerCommand) {
            // StopWorkerCommand ends the current job. During shutdown the connection is simply dropped.
            // Otherwise idle is sent last, so the broker sees the agent as free only after the
            // worker, the transfers and the cache have been cleaned up.
            if (shutdownController.isShutdown()) {
                connection.terminate();
            } else {
                stopWorker();
                resetCommunicator();
                cleanupLocalFileCache();
                sendIdle();
            }
        } else if (message instanceof DownloadInputFileFromBrokerCommand) {
            communicator.handleFetchCommand((DownloadInputFileFromBrokerCommand) message);
        } else {
            // Any other broker message type is rejected with an exception rather than ignored.
            throw new IllegalArgumentException("Unknown message " + message);
        }
    }

    void handleBuildMessage(Message message) {
        if (message instanceof WorkerMessage) {
            forwardToWorker((WorkerMessage) message);
        } else {
            throw new IllegalArgumentException("Unknown message " + message);
        }
    }

    private void startWorker(StartWorkerCommand command) {
        // Only one worker may run at a time; a second StartWorkerCommand before a stop throws.
        if (currentWorker.get() != null) {
            throw new IllegalStateException("There is already a running worker");
        }
        // The jar-backed worker is innermost, built from the command's worker jar hash and
        // workerFactory, and the shutdown-aware wrapper is outermost.
        ShutdownAwareWorker newWorker = new ShutdownAwareWorker(
            shutdownController,
            new GuardedWorker(
                new JarBackedWorker(
                    workerFactory,
                    command.getWorkerJarHash(),
                    shutdownController
                )
            )
        );
        // Set before the task is submitted, so a StopWorkerCommand or a shutdown arriving while
        // the start is still queued already sees a worker.
        currentWorker.set(newWorker);
        // Clears a cancel left over from the previous stop; without this, a new worker would never
        // send its ready message.
        cancellation.reset();
        // Set before submission so the build channel protocol matches this job's version.
        protocolVersion.set(command.getProtocolVersion());
        workerFuture = executor.submit(() -> {
            progressListener.onProgress(() -> "Starting worker for job " + command.getJobDescriptor().toLabel());
            try {
                newWorker.start(workerContext);
                // runUnlessCancelled holds the flag's lock, so a cancel either comes first and the
                // ready message is skipped, or waits until the send has finished.
                cancellation.runUnlessCancelled(
                    () -> buildChannel.send(WorkerReadyMessage.create()),
                    () -> "Not sending WorkerReadyMessage as worker start has been cancelled"
                );
            } catch (Exception e) {
                // Failures caused by a stop or by shutdown are expected and are not logged as
                // errors.
                if (!cancellation.isCancelled() && !shutdownController.isShutdown()) {
                    logger.error("Worker failed to start", e);
                }
                // Clears the slot only if it still holds this worker, so a worker installed after
                // a stop is left untouched.
                currentWorker.compareAndSet(newWorker, null);
                // onShutdown skipped terminating while this worker was set, so a failed start
                // during shutdown must terminate the connection itself.
                if (shutdownController.isShutdown()) {
                    connection.terminate();
                }
            }
            return null;
        });
    }

    private void stopWorker() {
        // Cancels only a start still in progress: the flag blocks the ready message, and
        // cancel(true) interrupts the task.
        if (workerFuture != null && !workerFuture.isDone()) {
            cancellation.cancel();
            workerFuture.cancel(true);
            workerFuture = null;
        }
        // getAndSet hands each worker to only one caller, so stop runs at most once even if close
        // and StopWorkerCommand overlap.
        Worker stoppedWorker = currentWorker.getAndSet(null);
        if (stoppedWorker != null) {
            progressListener.onProgress(() -> "Stopping worker");
            stoppedWorker.stop();
        }
    }

    private void resetCommunicator() {
        communicator.reset();
    }

    private void cleanupLocalFileCache() {
        progressListener.onProgress(() -> "Cleaning up local file cache");
        localFileCache.cleanUp();
    }

    private void sendIdle() {
        progressListener.onProgress(() -> "Idle");
        brokerChannel.send(AgentIdleMessage.create());
    }

    private void forwardToWorker(WorkerMessage message) {
        try {
            // With no current worker, get() returns null and the resulting NullPointerException is
            // wrapped like any other failure.
            currentWorker.get().handle(message.getPayload().getBytes());
        } catch (Exception e) {
            throw new RuntimeException("Worker failed to handle message", e);
        }
    }

    /**
     * Falls back to a fixed placeholder, so registration still goes out when the local host name
     * cannot be resolved.
     */
    private static String getHostName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            logger.error("Could not determine host name", e);
            return "<unknown host>";
        }
    }

    void disconnect() {
        connection.terminate();
    }

    /**
     * Removing the listener first keeps a shutdown that arrives during close from acting on this
     * session. Unlike a StopWorkerCommand, close neither cleans the cache nor sends idle.
     */
    @Override
    public void close() {
        shutdownController.removeListener(this);
        executor.shutdownNow();
        stopWorker();
        resetCommunicator();
    }

    /**
     * Every method locks the flag itself, so the check and the action in runUnlessCancelled are
     * atomic with respect to cancel.
     */
    static class CancellationFlag {
        private boolean cancelled = false;

        synchronized boolean isCancelled() {
            return cancelled;
        }

        synchronized void reset() {
            cancelled = false;
        }

        synchronized void cancel() {
            cancelled = true;
        }

        synchronized void runUnlessCancelled(Runnable action, Supplier<String> warningMessageIfAlreadyCancelled) {
            if (!cancelled) {
                action.run();
            } else {
                logger.warn(warningMessageIfAlreadyCancelled.get());
            }
        }
    }
}
