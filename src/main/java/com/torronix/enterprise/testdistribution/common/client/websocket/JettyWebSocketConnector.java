/*
 * Opens a Jetty WebSocket connection by sending an HTTP upgrade request with the configured
 * headers and timeout, then carries several typed message channels over that one socket. connect
 * makes a ChannelSession as the socket listener, sends the upgrade, and maps the outcome to a
 * ConnectionResult. A session gives success. A rejected upgrade with a captured HTTP response
 * gives a failure carrying that response. Anything else completes the future exceptionally. Once
 * connected, each binary frame starts with an encoded channel id that routes it to a Channel,
 * which decodes the rest with its protocol and passes it to its listeners; outgoing frames are
 * batched and flushed every 100 ms.
 */
package com.torronix.enterprise.testdistribution.common.client.websocket;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.jetty.client.api.Result;
import org.eclipse.jetty.client.util.BufferingResponseListener;
import org.eclipse.jetty.http.HttpStatus;
import org.eclipse.jetty.websocket.api.BatchMode;
import org.eclipse.jetty.websocket.api.RemoteEndpoint;
import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.UpgradeException;
import org.eclipse.jetty.websocket.api.WebSocketListener;
import org.eclipse.jetty.websocket.client.WebSocketClient;
import org.eclipse.jetty.websocket.client.WebSocketUpgradeRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.torronix.enterprise.testdistribution.agent.obfuscated.g.Futures;
import com.torronix.enterprise.testdistribution.agent.obfuscated.protocol.AgentChannelId;
import com.torronix.enterprise.testdistribution.agent.obfuscated.protocol.AgentProtocol;
import com.torronix.enterprise.testdistribution.agent.obfuscated.protocol.ChannelIdCodec;
import com.torronix.enterprise.testdistribution.agent.obfuscated.protocol.ProtocolVersion;

public class JettyWebSocketConnector implements WebSocketConnector<ConnectionListener> {

    /**
     * Status read when no HTTP response was parsed; results with it are not reported as failure
     * responses.
     */
    private static final int NO_STATUS = 0;

    private final WebSocketClient client;
    private final PingConfig pingConfig;
    private final ConnectionOptions options;

    public JettyWebSocketConnector(WebSocketClient webSocketClient,
                                   PingConfig pingConfig,
                                   ConnectionOptions options) {
        this.client = webSocketClient;
        this.pingConfig = pingConfig;
        this.options = options;
    }

    @Override
    public CompletableFuture<ConnectionResult> connect(ConnectionListener listener) {
        ChannelSession webSocketListener = new ChannelSession(pingConfig, listener, ProtocolVersion.V2);
        // Set by the response listener only when a real non-101 status arrives, so it stays null
        // when no response came back.
        AtomicReference<WebSocketResponse> failureResponse = new AtomicReference<>();
        return sendUpgrade(webSocketListener, failureResponse::set).handle((session, throwable) -> {
            if (session != null) {
                return ConnectionResult.success();
            } else {
                WebSocketResponse response = failureResponse.get();
                // Only an UpgradeException with a recorded response becomes an inspectable FAILURE
                // result, for example one holding a 503 and its body. Any other error is rethrown,
                // so the returned future fails.
                if (throwable instanceof UpgradeException && response != null) {
                    return ConnectionResult.failure(response);
                } else {
                    throw new CompletionException(throwable);
                }
            }
        });
    }

    private CompletableFuture<Session> sendUpgrade(WebSocketListener webSocketListener,
                                                   Consumer<WebSocketResponse> failureResponseConsumer) {
        // Sends through the WebSocketClient's own HttpClient, so that client's connection limits
        // and TLS settings apply.
        WebSocketUpgradeRequest upgradeRequest = new WebSocketUpgradeRequest(client, client.getHttpClient(), options.uri(), webSocketListener);
        addHeaders(upgradeRequest);
        // The response listener and the timeout are attached before sendAsync so that they are in
        // place for the whole exchange.
        listenForFailures(upgradeRequest, failureResponseConsumer);
        setTimeout(upgradeRequest);
        return upgradeRequest.sendAsync();
    }

    private void addHeaders(WebSocketUpgradeRequest request) {
        // Headers are collected into a map first, so a name the provider puts twice keeps only its
        // last value. Each entry is then added to the request's headers.
        Map<String, String> additionalHeaders = new HashMap<>();
        options.headers().addHeaders(additionalHeaders);
        additionalHeaders.forEach(request.getHeaders()::add);
    }

    private static void listenForFailures(WebSocketUpgradeRequest upgradeRequest,
                                          Consumer<WebSocketResponse> failureResponseConsumer) {
        // Buffers the response body so a rejected upgrade can report its status, media type,
        // encoding and content. It is registered for headers, content and completion because
        // buffering needs all three events.
        BufferingResponseListener responseListener = new BufferingResponseListener() {
            @Override
            public void onComplete(Result result) {
                int status = result.getResponse().getStatus();
                // 101 means the upgrade succeeded and NO_STATUS means there was no response, so
                // neither counts as a failure to report.
                if (status != HttpStatus.SWITCHING_PROTOCOLS_101 && status != NO_STATUS) {
                    failureResponseConsumer.accept(new WebSocketResponse(
                            status,
                            getMediaType(),
                            getEncoding(),
                            getContent()
                    ));
                }
            }
        };
        upgradeRequest.onResponseHeaders(responseListener);
        upgradeRequest.onResponseContent(responseListener);
        upgradeRequest.onComplete(responseListener);
    }

    private void setTimeout(WebSocketUpgradeRequest upgradeRequest) {
        Duration upgradeTimeout = options.timeout();
        // The Duration is cut to whole milliseconds, so a value below 1 ms becomes 0.
        upgradeRequest.timeout(upgradeTimeout.toMillis(), TimeUnit.MILLISECONDS);
    }

    boolean isClientStarted() {
        return client.isStarted();
    }

    URI getUri() {
        return options.uri();
    }

    /**
     * Socket listener for one connection, also handed to the ConnectionListener as its
     * WebSocketConnection. connected becomes true once the handshake completes and gates error
     * reporting. closed becomes true on terminate or on close, and it stops repeat closes and
     * turns later send failures into debug logs. Each instance owns one single-thread scheduler
     * for flushing.
     */
    private static class ChannelSession extends PingingWebSocketAdapter implements WebSocketConnection {
        private static final Logger LOG = LoggerFactory.getLogger(ChannelSession.class);

        private final ChannelIdCodec channelCodec;
        private final ScheduledExecutorService executor;
        /**
         * Written by openChannel on caller threads and read by onWebSocketBinary on Jetty's
         * thread, so a concurrent map is used.
         */
        private final ConcurrentMap<AgentChannelId, Channel<?>> channels = new ConcurrentHashMap<>();
        private final AtomicBoolean connected = new AtomicBoolean();
        private final AtomicBoolean closed = new AtomicBoolean();
        private final ConnectionListener listener;

        private ChannelSession(PingConfig pingConfig,
                               ConnectionListener listener,
                               ProtocolVersion protocolVersion) {
            super(pingConfig);
            this.listener = listener;
            this.executor = Executors.newSingleThreadScheduledExecutor();
            this.channelCodec = ChannelIdCodec.forVersion(protocolVersion);
        }

        @Override
        @SuppressWarnings("unchecked") // Cast from Channel<capture of ?> to WebSocketChannel<T>
        public <T> WebSocketChannel<T> openChannel(AgentChannelId channelId, Supplier<AgentProtocol<T>> protocolProvider) {
            // A repeated id returns the channel created first, whatever supplier or element type
            // the later call passes.
            return (WebSocketChannel<T>) channels.computeIfAbsent(channelId, k -> new Channel<>(channelId, protocolProvider));
        }

        @Override
        public void terminate() {
            // compareAndSet lets only the first terminate act. Before the handshake the flag is
            // still set, but there is no session to close.
            if (closed.compareAndSet(false, true) && isConnected()) {
                getSession().close();
            }
        }

        @Override
        public void onWebSocketConnect(Session session) {
            connected.set(true);

            // With batching on, Jetty may hold sent frames in a buffer. The fixed-rate task
            // flushes every 100 ms starting at once, which bounds how long a frame waits.
            // Channel.flush can push sooner.
            session.getRemote().setBatchMode(BatchMode.ON);
            executor.scheduleAtFixedRate(() -> flushSession(session), 0, 100, TimeUnit.MILLISECONDS);

            // super runs before listener.onConnected so the session, the remote endpoint and the
            // pinger are ready when the listener starts sending.
            super.onWebSocketConnect(session);
            LOG.debug("Connection established");
            listener.onConnected(this);
        }

        private static void flushSession(Session session) {
            try {
                session.getRemote().flush();
            } catch (IOException e) {
                // An exception thrown from a scheduleAtFixedRate task cancels its later runs, so
                // one failed flush ends periodic flushing for this session.
                throw new UncheckedIOException(e);
            }
        }

        @Override
        public void onWebSocketBinary(byte[] payload, int offset, int len) {
            ByteBuffer bytes = ByteBuffer.wrap(payload, offset, len);
            // Reads the channel id from the front of the frame, and the same buffer, past that id,
            // is then decoded as the message.
            AgentChannelId channelId = channelCodec.read(bytes);
            Channel<?> channel = channels.get(channelId);
            if (channel != null) {
                channel.receive(bytes);
            } else {
                // Frames for ids never opened through openChannel are logged and dropped.
                LOG.error("Received message for unknown channel with id {}", channelId);
            }
        }

        @Override
        public void onWebSocketClose(int statusCode, String reason) {
            super.onWebSocketClose(statusCode, reason);
            // closed is set before the listener is told, so sends made during onClosed log at
            // debug level. shutdownNow then stops the flush task.
            closed.set(true);
            LOG.debug("Connection closed: statusCode={}, reason={}", statusCode, reason);
            listener.onClosed();
            executor.shutdownNow();
        }

        @Override
        public void onWebSocketError(Throwable cause) {
            // Errors before the handshake completes are not passed to the listener; connect sees
            // them through the upgrade future.
            if (connected.get()) {
                listener.onError(cause);
            }
        }

        private class Channel<T> implements WebSocketChannel<T> {
            private final AgentChannelId channelId;
            private final Supplier<AgentProtocol<T>> messageProtocol;
            /**
             * Copy-on-write lets receive iterate while Query adds and removes listeners from other
             * threads.
             */
            private final List<ChannelListener<? super T>> listeners = new CopyOnWriteArrayList<>();

            private Channel(AgentChannelId channelId, Supplier<AgentProtocol<T>> messageProtocol) {
                this.channelId = channelId;
                this.messageProtocol = messageProtocol;
            }

            @Override
            public void addListener(ChannelListener<? super T> listener) {
                listeners.add(listener);
            }

            @Override
            public void removeListener(ChannelListener<? super T> listener) {
                listeners.remove(listener);
            }

            @Override
            public boolean send(T message) {
                try {
                    LOG.debug("Sending message: {}", message);
                    // Frame layout: the encoded channel id first, then the protocol's encoding of
                    // the message written into the same buffer.
                    ByteBuffer buffer = channelCodec.toBuffer(channelId);
                    buffer = messageProtocol.get().toBuffer(message, buffer);
                    RemoteEndpoint remote = getRemote();
                    // getRemote is null when no session is open, before connect or after close, so
                    // the message is dropped and false is returned instead of throwing.
                    if (remote == null) {
                        LOG.debug("Dropping outgoing message sent on closed channel: {}", message);
                        return false;
                    }
                    // Blocks until Jetty accepts the frame. With batching on, that can mean
                    // buffered rather than written, so callers that need a quick delivery call
                    // flush, as Query does.
                    remote.sendBytesByFuture(buffer).get();
                    return true;
                } catch (InterruptedException e) {
                    LOG.debug("Interrupted while sending message: {}", message, e);
                    // Restores the interrupt flag so the caller can still see it.
                    Thread.currentThread().interrupt();
                    return false;
                } catch (Exception e) {
                    // Every other failure is logged and reported as false, so send never throws to
                    // its caller.
                    logSendFailure(message, Futures.unwrapCompletion(e));
                    return false;
                }
            }

            @Override
            public void flush() {
                Session session = getSession();
                if (session != null) {
                    flushSession(session);
                }
            }

            private void logSendFailure(T message, Throwable cause) {
                // Failures on a live, unterminated session are errors. During or after shutdown
                // they are logged only at debug level.
                if (isConnected() && !closed.get()) {
                    LOG.error("Failed to send message: {}", message, cause);
                } else {
                    LOG.debug("Failed to send message: {}", message, cause);
                }
            }

            private void receive(ByteBuffer bytes) {
                // Uses a protocol from the supplier for each message. Every listener gets the same
                // decoded instance, on the thread that delivered the frame.
                T message = messageProtocol.get().fromBuffer(bytes);
                LOG.debug("Received message {}", message);
                listeners.forEach(it -> it.onIncomingMessage(message));
            }
        }
    }
}
