/*
 * Tests the agent's WebSocket connectors against LocalBroker, sharing one started Jetty client.
 * The first test opens the broker channel, sends a RequiredFilesStatusMessage and expects
 * AnsweringBroker's download command back on that channel, then sees the close. The second has the
 * broker refuse two upgrades with 503 and checks that RetryingWebSocketConnector reports each
 * failure to the handler and succeeds on the third request.
 */
package com.torronix.enterprise.testdistribution.common.client.websocket;

import com.torronix.enterprise.testdistribution.agent.obfuscated.messages2.DownloadInputFileFromBrokerCommand;
import com.torronix.enterprise.testdistribution.agent.obfuscated.messages2.ProtocolMessage;
import com.torronix.enterprise.testdistribution.agent.obfuscated.messages2.RequiredFilesStatusMessage;
import com.torronix.enterprise.testdistribution.agent.obfuscated.protocol.AgentChannelId;
import com.torronix.enterprise.testdistribution.agent.obfuscated.protocol.AgentProtocol;
import com.torronix.enterprise.testdistribution.agent.obfuscated.protocol.ChannelIdCodec;
import com.torronix.enterprise.testdistribution.agent.obfuscated.protocol.ContentHash;
import com.torronix.enterprise.testdistribution.agent.obfuscated.protocol.ProtocolVersion;
import com.torronix.enterprise.testdistribution.agent.obfuscated.support.ProtocolFactory;
import com.torronix.nullability.Nullable;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.eclipse.jetty.websocket.api.WebSocketAdapter;
import org.eclipse.jetty.websocket.client.WebSocketClient;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class WebSocketConnectorTest {

    /**
     * AnsweringBroker frames and decodes with this codec and protocol, so they must match what the
     * connector's broker channel sends at V2.
     */
    private static final ChannelIdCodec CODEC = ChannelIdCodec.forVersion(ProtocolVersion.V2);
    private static final AgentProtocol<ProtocolMessage> BROKER_PROTOCOL = ProtocolFactory.forBroker(ProtocolVersion.V2);

    private static WebSocketClient client;

    @BeforeAll
    static void startClient() {
        client = WebSocketClients.createStarted(false, Duration.ofSeconds(5));
    }

    @AfterAll
    static void stopClient() throws Exception {
        client.stop();
    }

    @Test
    void sendsBearerTokenAndCarriesMessagesBothWaysOnAChannel() throws Exception {
        // Any hash will do; the broker only echoes it back.
        ContentHash jar = ContentHash.of("sha256", "0a1b2c");
        CompletableFuture<ProtocolMessage> received = new CompletableFuture<>();
        RecordingHandler handler = new RecordingHandler() {
            @Override
            public void onConnected(WebSocketConnection connection) {
                // The first set lists the missing files: AnsweringBroker answers with the first
                // missing one, and the expected answer names jar.
                connection.openChannel(ProtocolFactory.BROKER_CHANNEL, () -> BROKER_PROTOCOL)
                    .onMessage(received::complete)
                    .send(RequiredFilesStatusMessage.create(Set.of(jar), Set.of()));
            }
        };
        // Each accepted upgrade gets a new AnsweringBroker.
        try (LocalBroker broker = new LocalBroker(AnsweringBroker::new)) {
            WebSocketConnector.ConnectionResult result = connector(broker, "secret-token").connect(handler).get(10, TimeUnit.SECONDS);

            assertEquals(WebSocketConnector.ConnectionResult.Outcome.SUCCESS, result.outcome());
            assertEquals(DownloadInputFileFromBrokerCommand.create(jar), received.get(10, TimeUnit.SECONDS));
            // One accepted upgrade, carrying the header that connector() adds.
            assertEquals(List.of("Bearer secret-token"), broker.authorizations());
            // The broker closes after answering; the listener hears of it, so the agent can reconnect.
            assertTrue(handler.closed.await(10, TimeUnit.SECONDS));
        }
    }

    @Test
    void retriesWhileTheBrokerIsUnavailable() throws Exception {
        RecordingHandler handler = new RecordingHandler();
        // A plain adapter that does nothing, so the connection stays open until it is terminated
        // below.
        try (LocalBroker broker = new LocalBroker(WebSocketAdapter::new)) {
            broker.refuse(2, 503, "text/plain", "starting up");

            WebSocketConnector.ConnectionResult result = new RetryingWebSocketConnector(connector(broker, "t"))
                .connect(handler).get(10, TimeUnit.SECONDS);

            assertEquals(WebSocketConnector.ConnectionResult.Outcome.SUCCESS, result.outcome());
            // Both failed attempts came with a response whose status the handler recorded; -1
            // would mean a failure without a result.
            assertEquals(List.of(503, 503), handler.failedStatuses);
            // Two refused requests and one accepted: no attempt after the success.
            assertEquals(3, broker.upgradeRequests());
            // Ends the open connection before the broker stops.
            handler.connection.get(10, TimeUnit.SECONDS).terminate();
        }
    }

    private static JettyWebSocketConnector connector(LocalBroker broker, String token) {
        // Each upgrade request gets "Authorization: Bearer <token>" through the header
        // contributor.
        return new JettyWebSocketConnector(client, PingConfig.defaults(), ConnectionOptions.create(
            broker.uri(), headers -> headers.put(HeaderContributor.AUTHORIZATION, "Bearer " + token)));
    }

    /**
     * Answers a RequiredFilesStatusMessage with a download command for its first missing file, on the same
     * channel, then closes the connection.
     */
    public static class AnsweringBroker extends WebSocketAdapter {
        @Override
        public void onWebSocketBinary(byte[] payload, int offset, int len) {
            // Wraps the frame without copying; reading the channel id advances the buffer, leaving
            // only the message for fromBuffer.
            ByteBuffer frame = ByteBuffer.wrap(payload, offset, len);
            AgentChannelId channel = CODEC.read(frame);
            RequiredFilesStatusMessage status = (RequiredFilesStatusMessage) BROKER_PROTOCOL.fromBuffer(frame);
            // Throws if the status names no missing file; the test always sends one.
            ProtocolMessage answer = DownloadInputFileFromBrokerCommand.create(status.getMissingFiles().iterator().next());
            try {
                // The answer follows the same channel id it came on, which is how the client
                // routes it back to the channel that sent the status.
                getRemote().sendBytes(BROKER_PROTOCOL.toBuffer(answer, CODEC.toBuffer(channel)));
            } catch (IOException e) {
                // onWebSocketBinary cannot throw the checked IOException.
                throw new UncheckedIOException(e);
            }
            // Closing after the answer is what counts down the handler's closed latch in the first
            // test.
            getSession().close();
        }
    }

    /**
     * Records callbacks for the assertions in thread-safe fields, since callbacks may come from
     * threads other than the test's.
     */
    private static class RecordingHandler implements SocketHandler {
        final CompletableFuture<WebSocketConnection> connection = new CompletableFuture<>();
        final List<Integer> failedStatuses = new CopyOnWriteArrayList<>();
        final CountDownLatch closed = new CountDownLatch(1);

        @Override
        public void onConnected(WebSocketConnection connection) {
            this.connection.complete(connection);
        }

        @Override
        public void onConnectionAttemptFailed(long failedAttempts, @Nullable WebSocketConnector.ConnectionResult result, @Nullable Throwable failure) {
            // -1 stands for a failure that came without a connection result.
            failedStatuses.add(result != null ? result.response().statusCode() : -1);
        }

        @Override
        public void onError(Throwable cause) {
        }

        @Override
        public void onClosed() {
            closed.countDown();
        }
    }
}
