/*
 * Broadcasts a one-time shutdown to registered listeners. State changes happen under the instance
 * lock, but the callbacks are returned as ShutdownNotification values and emitted after the lock
 * is released. Only the first shutdown call takes effect. A listener added afterward is notified
 * at once with the stored reason instead of being stored.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.session;

import com.google.common.collect.ImmutableList;
import com.torronix.nullability.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;

import javax.annotation.concurrent.GuardedBy;
import javax.annotation.concurrent.ThreadSafe;

@ThreadSafe
public class ShutdownController {

    @GuardedBy("this")
    private final List<ShutdownListener> listeners = new ArrayList<>();

    @GuardedBy("this")
    private boolean shutdown;

    @Nullable
    @GuardedBy("this")
    private String shutdownReason;

    /**
     * The listener is active only while the action runs; the finally block removes it even if the
     * action throws.
     */
    public <T> T runWithListener(ShutdownListener listener, Callable<T> action) throws Exception {
        addListener(listener);
        try {
            return action.call();
        } finally {
            removeListener(listener);
        }
    }

    public void addListener(ShutdownListener listener) {
        registerListener(listener).emit();
    }

    public synchronized void removeListener(ShutdownListener listener) {
        listeners.remove(listener);
    }

    public synchronized boolean isShutdown() {
        return shutdown;
    }

    public void shutdown(String reason) {
        beginShutdown(reason).emit();
    }

    private synchronized ShutdownNotification registerListener(ShutdownListener listener) {
        // Once shut down, the listener is not stored; the returned notification delivers the
        // stored reason outside the lock.
        if (shutdown) {
            return ShutdownNotification.forListener(Objects.requireNonNull(shutdownReason), listener);
        } else {
            listeners.add(listener);
            return ShutdownNotification.NONE;
        }
    }

    private synchronized ShutdownNotification beginShutdown(String reason) {
        if (shutdown) {
            return ShutdownNotification.NONE;
        } else {
            shutdown = true;
            shutdownReason = reason;
            // The list is copied under the lock and then cleared. Emitting works on the copy, and
            // a later shutdown call finds nothing to notify.
            ShutdownNotification notification = ShutdownNotification.forListeners(reason, ImmutableList.copyOf(listeners));
            listeners.clear();
            return notification;
        }
    }

    private interface ShutdownNotification {

        /**
         * No-op, returned when there is no one to notify.
         */
        ShutdownNotification NONE = () -> {};

        static ShutdownNotification forListener(String reason, ShutdownListener listener) {
            return () -> listener.onShutdown(reason);
        }

        static ShutdownNotification forListeners(String reason, ImmutableList<ShutdownListener> listeners) {
            return () -> listeners.forEach(it -> it.onShutdown(reason));
        }

        void emit();

    }

    public interface ShutdownListener {

        void onShutdown(String reason);

    }

}
