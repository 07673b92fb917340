/*
 * Keeps WebSocket sessions alive by pinging on a shared daemon scheduler and drops sessions whose
 * peer falls silent. The calls come in order: onConnect resets the silence clock and starts the
 * periodic task, onFrame refreshes the clock on every incoming frame, and onClose cancels the
 * task. Each tick either sends an empty ping or, past the timeout, cancels itself and disconnects.
 */
package com.torronix.enterprise.testdistribution.common.client.websocket;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.extensions.Frame;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Pings the peer on an interval while the session is open. Any frame from the peer counts as a
 * sign of life; a session whose peer stays silent past the timeout is disconnected.
 */
class Pinger {
    private static final Logger LOG = LoggerFactory.getLogger(Pinger.class);

    /**
     * One thread serves every pinger, and as a daemon it never keeps the JVM running.
     */
    private static final ScheduledExecutorService SCHEDULER = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "websocket-pinger");
        thread.setDaemon(true);
        return thread;
    });

    private final PingConfig config;
    private volatile long lastFrameNanos;
    private volatile ScheduledFuture<?> task;

    Pinger(PingConfig config) {
        this.config = config;
    }

    void onConnect(Session session) {
        // Reset before scheduling so the first tick measures from the connect and not from the
        // field's initial zero.
        lastFrameNanos = System.nanoTime();
        long intervalMillis = config.interval().toMillis();
        task = SCHEDULER.scheduleAtFixedRate(() -> ping(session), intervalMillis, intervalMillis, TimeUnit.MILLISECONDS);
    }

    void onFrame(Frame frame) {
        lastFrameNanos = System.nanoTime();
    }

    void onClose() {
        ScheduledFuture<?> current = task;
        if (current != null) {
            // false lets a tick that is already running finish instead of interrupting it.
            current.cancel(false);
        }
    }

    private void ping(Session session) {
        try {
            // With the defaults, ticks come every 10 s, so the session is dropped on the first
            // tick after 60 s without any frame; taking a difference keeps nanoTime's arbitrary
            // origin harmless.
            if (System.nanoTime() - lastFrameNanos > config.timeout().toNanos()) {
                LOG.warn("No response from {} for {}, dropping the connection", session.getRemoteAddress(), config.timeout());
                // Cancels further ticks before disconnecting, so the dropped session is not pinged
                // again.
                onClose();
                session.disconnect();
            } else {
                session.getRemote().sendPing(ByteBuffer.allocate(0));
            }
        } catch (IOException e) {
            // Failed sends are only logged; the next tick retries or times out.
            LOG.debug("Failed to ping", e);
        }
    }
}
