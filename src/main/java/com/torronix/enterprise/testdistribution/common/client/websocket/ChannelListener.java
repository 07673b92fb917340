/*
 * Callback that receives each incoming message of type T on a channel.
 */
package com.torronix.enterprise.testdistribution.common.client.websocket;

@FunctionalInterface
public interface ChannelListener<T> {

    void onIncomingMessage(T message);
}
