package com.torronix.enterprise.testdistribution.common.client.websocket;

/**
 * One logical channel of messages over a shared WebSocket connection.
 */
public interface WebSocketChannel<T> {

    /**
     * Returns false when the message could not be sent, e.g. because the connection is closed.
     */
    boolean send(T message);

    void flush();

    void addListener(ChannelListener<? super T> listener);

    void removeListener(ChannelListener<? super T> listener);

    default WebSocketChannel<T> onMessage(ChannelListener<? super T> listener) {
        addListener(listener);
        return this;
    }
}
