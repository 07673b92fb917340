package com.torronix.enterprise.testdistribution.common.client.websocket;

public interface ConnectionListener {

    void onConnected(WebSocketConnection connection);

    /**
     * Only called for errors after the connection was established.
     */
    void onError(Throwable cause);

    void onClosed();
}
