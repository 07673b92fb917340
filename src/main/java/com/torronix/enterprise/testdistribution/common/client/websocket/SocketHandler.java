package com.torronix.enterprise.testdistribution.common.client.websocket;

import com.torronix.nullability.Nullable;

/**
 * A connection listener that is also told about each failed attempt of a retried connection.
 * Either the result (a refused upgrade) or the failure is given.
 */
public interface SocketHandler extends ConnectionListener {

    void onConnectionAttemptFailed(long failedAttempts, @Nullable WebSocketConnector.ConnectionResult result, @Nullable Throwable failure);
}
