/*
 * Sends one command on a WebSocketChannel and blocks until a matching response arrives or the
 * timeout passes. A temporary listener is added before sending and removed on every path. It
 * completes a future with the first incoming message that has the response type and passes the
 * predicate for this command. The result is empty when send returns false, when the wait times out
 * (after the timeout handler runs) or when the thread is interrupted. Other exceptions are wrapped
 * in a RuntimeException.
 */
package com.torronix.enterprise.testdistribution.common.client.websocket;

import java.time.Duration;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.BiPredicate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Query<T, C extends T, R extends T> {

    private static final Logger LOG = LoggerFactory.getLogger(Query.class);

    @FunctionalInterface
    public interface TimeoutHandler<C> {
        void handle(C command, Duration timeout, TimeoutException exception);
    }

    private final Class<R> responseType;
    private final BiPredicate<? super C, ? super R> responsePredicate;
    private final TimeoutHandler<C> timeoutHandler;

    public Query(Class<R> responseType, BiPredicate<? super C, ? super R> responsePredicate) {
        // The default handler only logs at debug level, so the caller sees a timeout just as an
        // empty result.
        this(responseType, responsePredicate, (command, timeout, exception) -> LOG.debug("Query timed out after {}: {}", timeout, command, exception));
    }

    public Query(Class<R> responseType, BiPredicate<? super C, ? super R> responsePredicate, TimeoutHandler<C> timeoutHandler) {
        this.responseType = responseType;
        this.responsePredicate = responsePredicate;
        this.timeoutHandler = timeoutHandler;
    }

    public Optional<R> query(WebSocketChannel<T> channel, C command, Duration timeout) {
        CompletableFuture<R> future = new CompletableFuture<>();
        ChannelListener<T> listener = message -> {
            if (responseType.isInstance(message)) {
                R potentialResponse = responseType.cast(message);
                if (responsePredicate.test(command, potentialResponse)) {
                    // Later matches change nothing, because a CompletableFuture completes only
                    // once.
                    future.complete(potentialResponse);
                }
            }
        };
        // The listener is added before the send, so even an immediate reply is caught.
        channel.addListener(listener);
        try {
            boolean sent = channel.send(command);
            if (sent) {
                channel.flush();
                // The timeout is cut to whole milliseconds, so a duration below 1 ms only returns
                // a reply that has already arrived.
                return Optional.of(future.get(timeout.toMillis(), TimeUnit.MILLISECONDS));
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (TimeoutException e) {
            timeoutHandler.handle(command, timeout, e);
        } catch (Exception e) {
            throw new RuntimeException("Failed to send command: " + command, e);
        } finally {
            channel.removeListener(listener);
        }
        return Optional.empty();
    }
}
