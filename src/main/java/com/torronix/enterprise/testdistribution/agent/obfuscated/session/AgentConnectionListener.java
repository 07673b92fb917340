/*
 * Ties a websocket connection to one AgentSession and reacts to connection and token events.
 * onConnected builds a session over the new connection, stores it in the volatile field and
 * registers the agent with the broker. The token-renewal callbacks and onClosed each read that
 * field once and act only if a connection has already produced a session. onClosed closes the
 * session and then always runs the whenClosed callback given at construction. Failed attempts and
 * connection errors are only logged here.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.session;

import com.torronix.enterprise.testdistribution.agent.obfuscated.cache.LocalFileCache;
import com.torronix.enterprise.testdistribution.agent.obfuscated.config.AgentConfig;
import com.torronix.enterprise.testdistribution.agent.registration.RegistrationListener;
import com.torronix.enterprise.testdistribution.agent.registration.RegistrationProvider;
import com.torronix.enterprise.testdistribution.common.client.filetransfer.TrackingFileTransfer;
import com.torronix.enterprise.testdistribution.common.client.websocket.SocketHandler;
import com.torronix.enterprise.testdistribution.common.client.websocket.WebSocketConnection;
import com.torronix.enterprise.testdistribution.common.client.websocket.WebSocketConnector;
import com.torronix.enterprise.testdistribution.agent.obfuscated.progress.ProgressListener;
import com.torronix.enterprise.testdistribution.agent.obfuscated.progress.ProgressReporter;
import com.torronix.nullability.Nullable;

import java.net.URI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AgentConnectionListener implements RegistrationListener, SocketHandler {

    private static final Logger logger = LoggerFactory.getLogger(AgentConnectionListener.class);

    private final AgentConfig agentConfig;
    private final URI brokerUri;
    private final LocalFileCache localFileCache;
    private final RegistrationProvider registrationProvider;
    private final TrackingFileTransfer fileTransferClient;
    private final ProgressListener progressListener;
    private final ProgressReporter progressReporter;
    private final Runnable whenClosed;
    /**
     * Fixed for the lifetime of this listener; it only chooses which message onConnected logs.
     */
    private final boolean connectedSuccessfullyInPast;
    private final ShutdownController shutdownController;

    /**
     * Null until the first onConnected. Volatile so the token and close callbacks see the session
     * that onConnected published; each callback copies it to a local so the null check and the use
     * see the same object.
     */
    @Nullable
    private volatile AgentSession session;

    public AgentConnectionListener(
        AgentConfig agentConfig,
        URI distributionBrokerUri,
        LocalFileCache localFileCache,
        RegistrationProvider registrationProvider,
        TrackingFileTransfer fileTransferClient,
        ProgressListener progressListener,
        ProgressReporter progressReporter,
        Runnable whenClosed,
        boolean connectedSuccessfullyInPast,
        ShutdownController shutdownController
    ) {
        this.agentConfig = agentConfig;
        this.brokerUri = distributionBrokerUri;
        this.localFileCache = localFileCache;
        this.registrationProvider = registrationProvider;
        this.fileTransferClient = fileTransferClient;
        this.progressListener = progressListener;
        this.progressReporter = progressReporter;
        this.whenClosed = whenClosed;
        this.connectedSuccessfullyInPast = connectedSuccessfullyInPast;
        this.shutdownController = shutdownController;
    }

    @Override
    public void onConnected(WebSocketConnection connection) {
        // WorkerJarLoader::new is the factory that turns a worker jar path into a Worker for this
        // session.
        AgentSession newSession = new AgentSession(
                connection,
                WorkerJarLoader::new,
                localFileCache,
                registrationProvider,
                fileTransferClient,
                progressListener,
                progressReporter,
                agentConfig.buildEnvironment(),
                shutdownController
        );
        // Stored before the registration is sent, so a token callback that follows the
        // registration already finds the session.
        session = newSession;

        newSession.sendRegistration(
            agentConfig.name(),
            agentConfig.capabilities(),
            agentConfig.poolId()
        );

        if (!connectedSuccessfullyInPast) {
            logger.info("Agent (v{}) started and connected to {}", agentConfig.version(), brokerUri);
        } else {
            logger.info("Agent reconnected to {}", brokerUri);
        }
    }

    @Override
    public void onConnectionAttemptFailed(long failedAttempts, @Nullable WebSocketConnector.ConnectionResult result, @Nullable Throwable t) {
        // The status code is read only when a result with a FAILURE outcome exists; a null result
        // or any other outcome falls to the branch that logs the throwable, which may itself be
        // null.
        if (isFailedAttempt(result)) {
            int statusCode = result.response().statusCode();
            // A status of 0 is treated as the connection giving no HTTP response at all.
            if (statusCode == 0) {
                logger.warn("Connection attempt #{} to {} failed with no response", failedAttempts, brokerUri);
            }
            else {
                logger.warn("Connection attempt #{} to {} failed with response status {}", failedAttempts, brokerUri, statusCode);
            }
        } else {
            // With debug on there are two placeholders for three arguments, so SLF4J treats t as a
            // throwable and prints its stack trace; otherwise the third placeholder takes t and
            // only its toString is logged.
            if (logger.isDebugEnabled()) {
                logger.warn("Connection attempt #{} to {} failed", failedAttempts, brokerUri, t);
            } else {
                logger.warn("Connection attempt #{} to {} failed with {}", failedAttempts, brokerUri, t);
            }
        }
    }

    private static boolean isFailedAttempt(@Nullable WebSocketConnector.ConnectionResult result) {
        return result != null
            && result.outcome() == WebSocketConnector.ConnectionResult.Outcome.FAILURE;
    }

    @Override
    public void onTokenRenewed(String token) {
        AgentSession agentSession = session;
        if (agentSession != null) {
            logger.info("Updating auth token");
            agentSession.sendAuthToken(token);
        }
    }

    @Override
    public void onTokenRenewalFailed(Exception failure) {
        // When no session exists yet, the failure is dropped without being logged.
        AgentSession agentSession = session;
        if (agentSession != null) {
            logger.error("Terminating connection because auth token renewal failed", failure);
            agentSession.disconnect();
        }
    }

    @Override
    public void onError(Throwable cause) {
        logger.warn("Connection error", cause);
    }

    @Override
    public void onClosed() {
        // The session is closed before whenClosed runs; whenClosed runs even when no session was
        // ever created.
        AgentSession agentSession = session;
        if (agentSession != null) {
            agentSession.close();
        }
        whenClosed.run();
        logger.info("Connection to {} was closed", brokerUri);
    }

}
