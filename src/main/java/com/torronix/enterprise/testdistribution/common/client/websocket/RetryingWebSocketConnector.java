/*
 * Calls JettyWebSocketConnector.connect again and again until the connection succeeds or retrying
 * must stop. An attempt is retried when it throws a WebSocketException or returns a FAILURE whose
 * HTTP status is not 4xx, so a 4xx FAILURE is returned as it is. There is no cap on retries, but
 * there is a one-hour overall limit, and retrying aborts once the WebSocketClient is no longer
 * started. Every failed attempt is reported to the SocketHandler.
 */
package com.torronix.enterprise.testdistribution.common.client.websocket;

import dev.failsafe.Failsafe;
import dev.failsafe.RetryPolicy;

import java.time.Duration;
import java.time.temporal.ChronoUnit;
import java.util.concurrent.CompletableFuture;

import org.eclipse.jetty.http.HttpStatus;
import org.eclipse.jetty.websocket.api.WebSocketException;

import com.torronix.enterprise.testdistribution.agent.obfuscated.error.ConnectionException;
import com.torronix.enterprise.testdistribution.agent.obfuscated.retry.RetryPolicies;

public class RetryingWebSocketConnector implements WebSocketConnector<SocketHandler> {

    private static final Duration MAX_RETRY_DURATION = Duration.ofHours(1);
    private static final int UNLIMITED_RETRIES = -1;

    private final JettyWebSocketConnector delegate;

    public RetryingWebSocketConnector(JettyWebSocketConnector delegate) {
        this.delegate = delegate;
    }

    @Override
    public CompletableFuture<ConnectionResult> connect(SocketHandler listener) {
        // Example delays: 10, 15, 22.5, 33.75 ms and so on, each times 1.5. From the 19th retry on
        // they are capped at 10 s, and jitter moves each delay by up to 10%.
        RetryPolicy<ConnectionResult> retryPolicy = RetryPolicies.<ConnectionResult>builder()
            .handle(WebSocketException.class)
            .handleResultIf(RetryingWebSocketConnector::isRetryableResult)
            .abortIf(result -> !delegate.isClientStarted())
            // Initial wait: 10ms
            // Max wait: 10s
            // Jitter: ±10%
            .withBackoff(10, Duration.ofSeconds(10).toMillis(), ChronoUnit.MILLIS, 1.5)
            .withJitter(0.1)
            .withMaxDuration(MAX_RETRY_DURATION)
            .withMaxRetries(UNLIMITED_RETRIES)
            .onFailedAttempt(event ->
                listener.onConnectionAttemptFailed(
                    event.getAttemptCount(),
                    event.getLastResult(),
                    event.getLastException()
                )
            )
            .build();
        return connectWithRetry(listener, retryPolicy)
            .exceptionally(cause -> {
                // Any exception the retry loop ends with, including an abort, is wrapped in a
                // ConnectionException naming the URI. Throwing here makes the returned future
                // fail.
                throw new ConnectionException("Unable to connect to " + delegate.getUri(), cause);
            });
    }

    private static boolean isRetryableResult(ConnectionResult result) {
        // SUCCESS short-circuits the check, so response() is read only for FAILURE results.
        return result.outcome() == ConnectionResult.Outcome.FAILURE
            && !HttpStatus.isClientError(result.response().statusCode());
    }

    private CompletableFuture<ConnectionResult> connectWithRetry(SocketHandler listener,
                                                                 RetryPolicy<ConnectionResult> retryPolicy) {
        // Each attempt calls delegate.connect again, which builds a new session listener and
        // upgrade request.
        return Failsafe.with(retryPolicy)
            .getStageAsync(() -> delegate.connect(listener));
    }
}
