/*
 * Entry point of the distribution agent: it parses arguments, sets up logging and a shutdown hook,
 * runs the agent lifecycle until it returns or fails, and exits with status 0 or 1. The main
 * thread and the shutdown hook coordinate through a ShutdownController and a one-shot
 * CountDownLatch. The hook asks the controller to shut down and then waits on the latch, which
 * main counts down only after runAgent has ended and the scheduler is stopped. runAgent wires
 * configuration, registration, progress reporting and file transfer around one shared
 * WebSocketClient and hands them to AgentLifecycle.
 */
package com.torronix.enterprise.testdistribution.agent;

import com.torronix.enterprise.testdistribution.agent.lifecycle.AgentLifecycle;
import com.torronix.enterprise.testdistribution.agent.obfuscated.cli.CliArguments;
import com.torronix.enterprise.testdistribution.agent.obfuscated.config.AgentConfig;
import com.torronix.enterprise.testdistribution.agent.obfuscated.config.ReporterConfig;
import com.torronix.enterprise.testdistribution.agent.obfuscated.logging.Logging;
import com.torronix.enterprise.testdistribution.agent.obfuscated.progress.CompositeProgressListener;
import com.torronix.enterprise.testdistribution.agent.obfuscated.progress.LatestProgressRecorder;
import com.torronix.enterprise.testdistribution.agent.obfuscated.progress.LoggingProgressListener;
import com.torronix.enterprise.testdistribution.agent.obfuscated.progress.ProgressReporter;
import com.torronix.enterprise.testdistribution.agent.obfuscated.rpcclient.RpcClient;
import com.torronix.enterprise.testdistribution.agent.obfuscated.session.ShutdownController;
import com.torronix.enterprise.testdistribution.agent.registration.HttpCompatibilityChecker;
import com.torronix.enterprise.testdistribution.agent.registration.DefaultRegistrar;
import com.torronix.enterprise.testdistribution.agent.registration.RetryingRegistrar;
import com.torronix.enterprise.testdistribution.common.client.filetransfer.TrackingFileTransfer;
import com.torronix.enterprise.testdistribution.common.client.websocket.PingConfig;
import com.torronix.enterprise.testdistribution.common.client.websocket.WebSocketClients;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.Level;
import org.eclipse.jetty.websocket.client.WebSocketClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DistributionAgentMain {
    /**
     * Interval between "Finishing up..." messages while the shutdown hook waits for main; the wait
     * itself has no upper bound.
     */
    private static final int SHUTDOWN_POLL_SECONDS = 20;

    @SuppressFBWarnings(value = "ERRMSG", justification = "We need to know what caused the agent to exit")
    public static void main(final String[] args) {
        final CliArguments cliArgs = parseArgs(args);
        configureLogging(cliArgs.debug);
        cliArgs.deprecationWarnings().forEach(warning -> logger().warn(warning));
        // Counted down exactly once, in main's finally block; the hook reads its count to tell
        // whether main is still running.
        final CountDownLatch finished = new CountDownLatch(1);
        final ShutdownController shutdownController = installShutdownHook(finished);

        // A single thread on which the progress reporter runs its periodic work; it is shut down
        // in finally so it does not outlive the agent.
        final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
        int exitCode = 0;
        try {
            runAgent(cliArgs, scheduler, shutdownController);
        } catch (final Throwable t) {
            exitCode = 1;
            // A failure after a shutdown signal is expected, for example from the WebSocket client
            // being stopped, so it is logged as fatal only when no shutdown was requested.
            if (!shutdownController.isShutdown()) {
                logger().error("Terminating agent due to fatal error", t);
            }
        } finally {
            scheduler.shutdownNow();
            // Releases a shutdown hook that may be blocked in awaitFinished; the scheduler is
            // already stopped at that point.
            finished.countDown();
        }
        exitWith(exitCode, shutdownController);
    }

    private static void exitWith(int status, final ShutdownController shutdownController) {
        // Skipped once a shutdown signal was handled, because the JVM is then already running its
        // shutdown hooks and a call to System.exit would block instead of returning.
        if (!shutdownController.isShutdown()) {
            System.exit(status);
        }
    }

    private static ShutdownController installShutdownHook(CountDownLatch finished) {
        final ShutdownController shutdownController = new ShutdownController();
        final Thread mainThread = Thread.currentThread();
        Logging.addShutdownHook(() -> {
            // A zero count means main has already finished, so there is nothing to stop or wait
            // for.
            if (finished.getCount() > 0L) {
                Logger logger = logger();
                logger.info("Initiating shutdown...");
                shutdownController.shutdown("agent received shutdown signal");
                // Keeps the hook running until main has cleaned up, and the JVM waits for its
                // shutdown hooks before halting.
                awaitFinished(finished, mainThread, logger);
                logger.info("Shutdown complete");
            }
        });
        return shutdownController;
    }

    private static void awaitFinished(CountDownLatch finished, Thread mainThread, Logger logger)
        throws InterruptedException {
        // Waits in 20-second slices so a slow shutdown keeps logging; a cleanup taking 50 seconds
        // logs "Finishing up..." twice before the third wait succeeds.
        while (!finished.await(SHUTDOWN_POLL_SECONDS, TimeUnit.SECONDS)) {
            logger.info("Finishing up...");
            if (logger.isDebugEnabled()) {
                // At debug level the main thread's current stack is logged, showing where it is
                // still busy.
                logger.debug("Waiting:", new NotYetFinishedException(mainThread));
            }
        }
    }

    private static CliArguments parseArgs(final String[] args) {
        final Optional<CliArguments> cliArgs = CliArguments.parse(args, System.err);
        // An empty parse result makes the process exit with status 0 without running the agent;
        // anything to report has gone to System.err.
        if (cliArgs.isEmpty()) {
            System.exit(0);
        }
        return cliArgs.get();
    }

    static void runAgent(final CliArguments cliArgs,
                                 final ScheduledExecutorService scheduler,
                                 final ShutdownController shutdownController) throws Exception {
        // A failure here, such as a malformed server URL, propagates to main's catch and yields
        // exit code 1.
        final AgentConfig config = AgentConfigFactory.createAgentConfig(cliArgs);

        // This client's HTTP client is shared by the compatibility check, registration RPC and
        // file transfer below.
        final WebSocketClient webSocketClient = WebSocketClients.create(cliArgs.allowUntrusted);
        final HttpCompatibilityChecker agentCompatibilityChecker =
            new HttpCompatibilityChecker(webSocketClient.getHttpClient(), config.version());
        // The retrying registrar stops retrying once shutdown has begun.
        final RetryingRegistrar registrar = new RetryingRegistrar(new DefaultRegistrar(RpcClient.create(webSocketClient.getHttpClient()),
            agentCompatibilityChecker), shutdownController::isShutdown);
        final LatestProgressRecorder progressRecorder = new LatestProgressRecorder();
        // Progress events go both to the log and to the recorder; the reporter is built on that
        // recorder and the shared scheduler.
        final CompositeProgressListener progressListener =
            new CompositeProgressListener(new LoggingProgressListener(), progressRecorder);
        final ProgressReporter progressReporter = createProgressReporter(config.progressReporterConfig(), progressRecorder, scheduler);
        final PingConfig pingConfig = PingConfig.defaults();
        final TrackingFileTransfer fileTransferClient = TrackingFileTransfer.create(webSocketClient.getHttpClient());

        // run blocks for the agent's whole working life and returns or throws only on shutdown,
        // interruption or failure.
        new AgentLifecycle(
            config,
            registrar,
            webSocketClient,
            fileTransferClient,
            progressListener,
            progressReporter,
            pingConfig,
            shutdownController
        ).run();
    }

    private static void configureLogging(final boolean debug) {
        // Root stays at WARN and com.torronix at INFO. Only the test distribution loggers switch to
        // DEBUG with the debug flag.
        Logging.init(configurer -> configurer
            .withRootLevel(Level.WARN)
            .configureLoggers(loggers -> loggers
                .put("com.torronix", Level.INFO)
                .put("com.torronix.enterprise.testdistribution", debug ? Level.DEBUG : Level.INFO)));
    }

    private static Logger logger() {
        return LoggerFactory.getLogger(DistributionAgentMain.class);
    }

    private static ProgressReporter createProgressReporter(final ReporterConfig config,
                                                           final LatestProgressRecorder progressRecorder,
                                                           final ScheduledExecutorService scheduler) {
        return new ProgressReporter(progressRecorder, scheduler, config.initialDelay(), config.period());
    }

    /**
     * Never thrown; it only carries another thread's stack so the logger can print it under a
     * readable message.
     */
    static class NotYetFinishedException extends RuntimeException {
        NotYetFinishedException(Thread thread) {
            super(String.format("Thread '%s' is not yet finished", thread.getName()));
            // Replaces this object's own stack with the target thread's, so the logged trace shows
            // where that thread is rather than where the hook created the exception.
            setStackTrace(thread.getStackTrace());
        }

        @Override
        public String toString() {
            return getMessage();
        }
    }
}
