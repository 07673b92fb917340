/*
 * Connects a RetryingWebSocketConnector, wrapped around a Jetty connector, to a LocalBroker that
 * refuses the WebSocket upgrade, and checks how AgentRejectionHandler.rejectIfRejected reads each
 * refusal. A 403 with AgentRejection's content type becomes an AgentRejectedException that carries
 * the JSON message, while a 403 with a plain-text body stays a ConnectionException. It also checks
 * that a client error is not retried.
 */
package com.torronix.enterprise.testdistribution.agent.lifecycle;

import com.torronix.enterprise.testdistribution.agent.obfuscated.error.ConnectionException;
import com.torronix.enterprise.testdistribution.agent.obfuscated.rejection.AgentRejection;
import com.torronix.enterprise.testdistribution.common.client.websocket.ConnectionOptions;
import com.torronix.enterprise.testdistribution.common.client.websocket.JettyWebSocketConnector;
import com.torronix.enterprise.testdistribution.common.client.websocket.LocalBroker;
import com.torronix.enterprise.testdistribution.common.client.websocket.PingConfig;
import com.torronix.enterprise.testdistribution.common.client.websocket.RetryingWebSocketConnector;
import com.torronix.enterprise.testdistribution.common.client.websocket.SocketHandler;
import com.torronix.enterprise.testdistribution.common.client.websocket.WebSocketClients;
import com.torronix.enterprise.testdistribution.common.client.websocket.WebSocketConnection;
import com.torronix.enterprise.testdistribution.common.client.websocket.WebSocketConnector;

import java.util.concurrent.TimeUnit;

import org.eclipse.jetty.websocket.api.WebSocketAdapter;
import org.eclipse.jetty.websocket.client.WebSocketClient;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class AgentRejectionHandlerTest {

    @Test
    void brokerRejectionEndsTheRunWithItsMessageWhileOtherClientErrorsJustFail() throws Exception {
        WebSocketClient client = WebSocketClients.create(false);
        try (LocalBroker broker = new LocalBroker(WebSocketAdapter::new)) {
            // The headers callback is empty, so no extra headers are added to the upgrade request.
            WebSocketConnector<SocketHandler> connector = new RetryingWebSocketConnector(
                new JettyWebSocketConnector(client, PingConfig.defaults(), ConnectionOptions.create(broker.uri(), headers -> {})));

            // The JSON "message" field of this refusal becomes the exception's message.
            broker.refuse(Integer.MAX_VALUE, 403, AgentRejection.CONTENT_TYPE, "{\"message\":\"Agent version 1.0 is no longer supported\"}");
            // The future completes with a result describing the refused response rather than
            // failing, so the test inspects that result.
            WebSocketConnector.ConnectionResult rejected = connector.connect(new NoOpHandler()).get(10, TimeUnit.SECONDS);
            AgentRejectedException exception = assertThrows(AgentRejectedException.class,
                () -> rejected.onResponse(AgentRejectionHandler::rejectIfRejected));
            assertEquals("Agent version 1.0 is no longer supported", exception.getMessage());
            // A client error is not retried.
            assertEquals(1, broker.upgradeRequests());

            broker.refuse(Integer.MAX_VALUE, 403, "text/plain", "forbidden");
            WebSocketConnector.ConnectionResult forbidden = connector.connect(new NoOpHandler()).get(10, TimeUnit.SECONDS);
            // A response without the rejection content type passes through rejectIfRejected
            // unchanged, and rethrowFailure then raises the underlying ConnectionException.
            assertThrows(ConnectionException.class,
                () -> forbidden.onResponse(AgentRejectionHandler::rejectIfRejected).rethrowFailure());
        } finally {
            // The Jetty client is outside the try-with-resources, so it is stopped here.
            client.stop();
        }
    }

    /**
     * Ignores every callback; the test reads the outcome from ConnectionResult alone.
     */
    private static class NoOpHandler implements SocketHandler {
        @Override
        public void onConnectionAttemptFailed(long failedAttempts, WebSocketConnector.ConnectionResult result, Throwable failure) {
        }

        @Override
        public void onConnected(WebSocketConnection connection) {
        }

        @Override
        public void onError(Throwable cause) {
        }

        @Override
        public void onClosed() {
        }
    }
}
