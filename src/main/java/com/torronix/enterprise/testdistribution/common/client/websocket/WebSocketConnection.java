/*
 * Handle to one WebSocket connection: it opens typed channels on it by id, reports whether it is
 * connected, and terminates it.
 */
package com.torronix.enterprise.testdistribution.common.client.websocket;

import java.util.function.Supplier;

import com.torronix.enterprise.testdistribution.agent.obfuscated.protocol.AgentChannelId;
import com.torronix.enterprise.testdistribution.agent.obfuscated.protocol.AgentProtocol;

public interface WebSocketConnection {
    <T> WebSocketChannel<T> openChannel(AgentChannelId channelId, Supplier<AgentProtocol<T>> messageProtocol);

    boolean isConnected();

    void terminate();
}
