/*
 * Adds keep-alive pinging to Jetty's WebSocketAdapter by passing connect, every received frame and
 * close to a Pinger built from the given PingConfig.
 */
package com.torronix.enterprise.testdistribution.common.client.websocket;

import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.WebSocketAdapter;
import org.eclipse.jetty.websocket.api.WebSocketFrameListener;
import org.eclipse.jetty.websocket.api.extensions.Frame;

class PingingWebSocketAdapter extends WebSocketAdapter implements WebSocketFrameListener {

    private final Pinger pinger;

    PingingWebSocketAdapter(PingConfig pingConfig) {
        this.pinger = new Pinger(pingConfig);
    }

    @Override
    public void onWebSocketConnect(Session session) {
        // super runs first so the adapter holds the session before the pinger starts.
        super.onWebSocketConnect(session);
        pinger.onConnect(session);
    }

    @Override
    public void onWebSocketFrame(Frame frame) {
        pinger.onFrame(frame);
    }

    @Override
    public void onWebSocketClose(int statusCode, String reason) {
        // The pinger is told of the close before the adapter clears its session.
        pinger.onClose();
        super.onWebSocketClose(statusCode, reason);
    }
}
