/*
 * Helpers for CompletableFuture failures: creating an already-failed future and peeling one layer
 * of CompletionException or ExecutionException wrapping to reach the underlying cause.
 * isCancellation relies on unwrapCompletion, so a cancellation wrapped once still counts.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.g;

import com.torronix.nullability.Nullable;

import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;

public class Futures {
    private Futures() {
    }

    public static <T> CompletableFuture<T> failedFuture(final Throwable exception) {
        final CompletableFuture<T> result = new CompletableFuture<>();
        final boolean completed = result.completeExceptionally(exception);
        // A new future has not completed yet, so completeExceptionally returns true here; a null
        // exception makes it throw NullPointerException instead.
        if (!completed) {
            throw new RuntimeException("Could not create exceptionally completed future");
        }
        return result;
    }

    public static boolean isCancellation(@Nullable Throwable throwable) {
        return throwable != null && unwrapCompletion(throwable) instanceof CancellationException;
    }

    public static Throwable unwrapCompletion(Throwable completing) {
        // Only one layer is removed, so a wrapper around another wrapper returns the inner
        // wrapper; a wrapper with no cause is returned as is.
        return isWrapper(completing) && completing.getCause() != null ?
            completing.getCause() :
            completing;
    }

    public static Exception unwrapExecution(Exception maybeWrapped) {
        // The cause is unwrapped only when it is an Exception; an Error cause leaves the wrapper
        // in place so the return type holds.
        return isWrapper(maybeWrapped) && maybeWrapped.getCause() instanceof Exception ?
            (Exception) maybeWrapped.getCause() :
            maybeWrapped;
    }

    private static boolean isWrapper(Throwable completing) {
        return completing instanceof CompletionException || completing instanceof ExecutionException;
    }
}
