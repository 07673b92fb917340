/*
 * Keeps an agent connected to its distribution broker until shutdown or interruption. run cleans a
 * local file cache, opens a RegistrationManager and builds a retrying WebSocket connector that
 * authenticates with the current registration token, then loops over connectOnce. Each pass
 * registers a fresh AgentConnectionListener with the manager, connects, checks the handshake
 * response for a rejection and blocks until that listener signals close. If shutdown is requested
 * while a connect is in progress, the shared WebSocketClient is stopped and destroyed. The
 * connected field carries over from pass to pass so later listeners learn that an earlier
 * connection succeeded.
 */
package com.torronix.enterprise.testdistribution.agent.lifecycle;

import com.torronix.enterprise.testdistribution.agent.obfuscated.cache.LocalFileCache;
import com.torronix.enterprise.testdistribution.agent.obfuscated.g.Futures;
import com.torronix.enterprise.testdistribution.agent.obfuscated.config.AgentConfig;
import com.torronix.enterprise.testdistribution.agent.obfuscated.progress.ProgressListener;
import com.torronix.enterprise.testdistribution.agent.obfuscated.progress.ProgressReporter;
import com.torronix.enterprise.testdistribution.agent.obfuscated.session.AgentConnectionListener;
import com.torronix.enterprise.testdistribution.agent.obfuscated.session.ShutdownController;
import com.torronix.enterprise.testdistribution.agent.registration.Registrar;
import com.torronix.enterprise.testdistribution.agent.registration.RegistrationManager;
import com.torronix.enterprise.testdistribution.common.client.filetransfer.TrackingFileTransfer;
import com.torronix.enterprise.testdistribution.common.client.websocket.ConnectionOptions;
import com.torronix.enterprise.testdistribution.common.client.websocket.HeaderContributor;
import com.torronix.enterprise.testdistribution.common.client.websocket.JettyWebSocketConnector;
import com.torronix.enterprise.testdistribution.common.client.websocket.PingConfig;
import com.torronix.enterprise.testdistribution.common.client.websocket.RetryingWebSocketConnector;
import com.torronix.enterprise.testdistribution.common.client.websocket.SocketHandler;
import com.torronix.enterprise.testdistribution.common.client.websocket.WebSocketConnector;
import com.torronix.nullability.Nullable;

import java.net.URI;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.eclipse.jetty.websocket.client.WebSocketClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AgentLifecycle {
    private static final Logger LOG = LoggerFactory.getLogger(AgentLifecycle.class);

    private final AgentConfig agentConfig;
    private final Registrar registrar;
    private final WebSocketClient webSocketClient;
    private final ProgressListener progressListener;
    private final ProgressReporter progressReporter;
    private final PingConfig pingConfig;
    private final ShutdownController shutdownController;
    /**
     * Null selects the connector's default upgrade timeout; only the package-private constructor
     * can set another value.
     */
    @Nullable
    private final Duration webSocketUpgradeTimeout;
    private final TrackingFileTransfer fileTransferClient;
    /**
     * False until the first accepted handshake and true afterwards; each new listener receives its
     * current value.
     */
    private boolean connected;

    public AgentLifecycle(
        AgentConfig agentConfig,
        Registrar registrar,
        WebSocketClient webSocketClient,
        TrackingFileTransfer fileTransferClient,
        ProgressListener progressListener,
        ProgressReporter progressReporter,
        PingConfig pingConfig,
        ShutdownController shutdownController
    ) {
        // The public constructor leaves the upgrade timeout null, so the default applies.
        this(agentConfig, registrar, webSocketClient, fileTransferClient, progressListener, progressReporter, pingConfig, shutdownController, null);
    }

    AgentLifecycle(
        AgentConfig agentConfig,
        Registrar registrar,
        WebSocketClient webSocketClient,
        TrackingFileTransfer fileTransferClient,
        ProgressListener progressListener,
        ProgressReporter progressReporter,
        PingConfig pingConfig,
        ShutdownController shutdownController,
        @Nullable Duration webSocketUpgradeTimeout
    ) {
        this.agentConfig = agentConfig;
        this.registrar = registrar;
        this.webSocketClient = webSocketClient;
        this.progressListener = progressListener;
        this.progressReporter = progressReporter;
        this.pingConfig = pingConfig;
        this.fileTransferClient = fileTransferClient;
        this.shutdownController = shutdownController;
        this.webSocketUpgradeTimeout = webSocketUpgradeTimeout;
    }

    public void run() throws Exception {
        // Cleaned once at startup, before any connection, and the same instance is reused across
        // all reconnects.
        LocalFileCache localFileCache = createFileCache();
        // try-with-resources closes the registration manager before the catch block runs, so it is
        // closed whether the loop ends normally or fails.
        try (RegistrationManager renewingRegistrationProvider = createRegistrationProvider()) {
            WebSocketConnector<SocketHandler> connector = createConnector(renewingRegistrationProvider);

            // Each loop iteration represents a WebSocket connection attempt (including reconnections after close)
            while (!Thread.currentThread().isInterrupted() && !shutdownController.isShutdown()) {
                connectOnce(connector, renewingRegistrationProvider, localFileCache);
            }
        } catch (Exception e) { // Unwrap any ExecutionExceptions
            // Because resources close first, the unwrapped exception is thrown only after the
            // registration manager is closed.
            throw Futures.unwrapExecution(e);
        }
    }

    // Runs a single connection cycle and returns once the WebSocket closes.
    private void connectOnce(
        WebSocketConnector<SocketHandler> connector,
        RegistrationManager renewingRegistrationProvider,
        LocalFileCache localFileCache
    ) throws Exception {
        // A new latch for each attempt, so a close signalled by an earlier connection cannot
        // release this wait.
        CountDownLatch closed = new CountDownLatch(1);
        // Read from the registration current at this attempt and handed to the listener.
        URI brokerUri = renewingRegistrationProvider.getRegistration().getDistributionBrokerUri();

        AgentConnectionListener listener = new AgentConnectionListener(agentConfig, brokerUri, localFileCache, renewingRegistrationProvider,
            fileTransferClient,
            progressListener, progressReporter, closed::countDown, connected, shutdownController);
        // Added before connecting and removed in finally, so the manager never keeps listeners
        // from finished attempts.
        renewingRegistrationProvider.addListener(listener);
        try {
            // get blocks until the handshake completes; the result first goes through the
            // rejection check and only then is any failure rethrown, so a rejected agent leaves
            // run with AgentRejectedException and never sets connected.
            connectWithShutdown(() -> connector.connect(listener).get())
                .onResponse(AgentRejectionHandler::rejectIfRejected)
                .rethrowFailure();

            connected = true;
            // Block until the WebSocket connection closes; the AgentConnectionListener will count the latch down on close.
            // The latch and listener is re-created during reconnects.
            closed.await();
        } finally {
            // Runs even when connect fails or the wait is interrupted, so no stale listener stays
            // registered.
            renewingRegistrationProvider.removeListener(listener);
        }
    }

    private WebSocketConnector.ConnectionResult connectWithShutdown(Callable<WebSocketConnector.ConnectionResult> action) throws Exception {
        // Called by the controller if shutdown happens while the action runs; stopping and
        // destroying the client also ends its use for every later attempt, and errors are only
        // logged.
        ShutdownController.ShutdownListener listener = reason -> {
            try {
                webSocketClient.stop();
                webSocketClient.destroy();
            } catch (Exception e) {
                LOG.error("Failed to stop WebSocket client on shutdown", e);
            }
        };

        // Only the connect phase is covered by this listener; during closed.await the connection
        // listener, which is also given the controller, is the one holding it.
        return shutdownController.runWithListener(listener, action);
    }

    private LocalFileCache createFileCache() {
        LocalFileCache cache = new LocalFileCache(agentConfig.localFileCacheConfig());
        cache.cleanUp();
        return cache;
    }

    private RegistrationManager createRegistrationProvider() {
        return new RegistrationManager(registrar, agentConfig);
    }

    private WebSocketConnector<SocketHandler> createConnector(RegistrationManager renewingRegistrationProvider) {
        // Resolving an absolute path keeps only scheme and authority, so a broker URI with path
        // /base still targets /distribution-broker/agent; this URI is fixed for all reconnects.
        URI serverUri = renewingRegistrationProvider.getRegistration().getDistributionBrokerUri().resolve("/distribution-broker/agent");
        // The token is fetched each time the contributor runs, not captured here, so a renewed
        // registration's token is sent on later connects.
        HeaderContributor headerContributor = headers -> headers.put(
            HeaderContributor.AUTHORIZATION,
            "Bearer " + renewingRegistrationProvider.getRegistration().getToken());
        ConnectionOptions connectionOptions = connectionOptions(serverUri, headerContributor);
        // Retries wrap the Jetty connector, which applies the ping settings and connection
        // options.
        return new RetryingWebSocketConnector(new JettyWebSocketConnector(webSocketClient, pingConfig, connectionOptions));
    }

    private ConnectionOptions connectionOptions(URI serverUri, HeaderContributor headerContributor) {
        if (this.webSocketUpgradeTimeout == null) {
            return ConnectionOptions.create(serverUri, headerContributor);
        } else {
            return ConnectionOptions.create(serverUri, headerContributor, this.webSocketUpgradeTimeout);
        }
    }
}
