package com.torronix.enterprise.testdistribution.common.client.websocket;

import com.torronix.enterprise.testdistribution.agent.obfuscated.error.ConnectionException;
import com.torronix.nullability.Nullable;

import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

public interface WebSocketConnector<L extends ConnectionListener> {

    /**
     * Completes with SUCCESS once the upgrade succeeded, or with FAILURE and the server's response
     * when the server refused the upgrade. Any other failure completes the future exceptionally.
     */
    CompletableFuture<ConnectionResult> connect(L listener);

    final class ConnectionResult {

        public enum Outcome {
            SUCCESS,
            FAILURE
        }

        private static final ConnectionResult SUCCESS = new ConnectionResult(Outcome.SUCCESS, null);

        private final Outcome outcome;
        @Nullable
        private final WebSocketResponse response;

        private ConnectionResult(Outcome outcome, @Nullable WebSocketResponse response) {
            this.outcome = outcome;
            this.response = response;
        }

        public static ConnectionResult success() {
            return SUCCESS;
        }

        public static ConnectionResult failure(WebSocketResponse response) {
            return new ConnectionResult(Outcome.FAILURE, response);
        }

        public Outcome outcome() {
            return outcome;
        }

        /**
         * Non-null when the outcome is FAILURE.
         */
        @Nullable
        public WebSocketResponse response() {
            return response;
        }

        /**
         * Runs the action only when there is a response.
         */
        public ConnectionResult onResponse(Consumer<? super WebSocketResponse> action) {
            if (response != null) {
                action.accept(response);
            }
            return this;
        }

        public void rethrowFailure() {
            if (outcome == Outcome.FAILURE) {
                throw new ConnectionException("Unexpected response status " + response.statusCode(), null);
            }
        }

        @Override
        public String toString() {
            return "ConnectionResult{" + outcome + (response != null ? ", " + response : "") + "}";
        }
    }
}
