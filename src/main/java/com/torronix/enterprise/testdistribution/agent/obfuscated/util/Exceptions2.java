/*
 * Rebuilds exceptions as another type and turns any Throwable into something a caller can throw
 * without declaring it.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.util;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.function.BiFunction;
import java.util.function.UnaryOperator;

public class Exceptions2 {

    private Exceptions2() {}

    public static <T extends Throwable> T copy(Throwable throwable, BiFunction<String, Throwable, T> creator) {
        // The identity operator keeps the original message unchanged.
        return copy(throwable, creator, UnaryOperator.identity());
    }

    /**
     * Creates a copy of the given {@link Throwable} using the given mapping function.
     * Suppressed exceptions are attached to the mapped exception.
     */
    public static <T extends Throwable> T copy(
        Throwable throwable,
        BiFunction<String, Throwable, T> creator,
        UnaryOperator<String> messageProvider
    ) {
        // getMessage can return null, and that null reaches messageProvider unchanged.
        String message = messageProvider.apply(throwable.getMessage());
        // The creator receives the original cause, which keeps the cause chain intact.
        T copy = creator.apply(message, throwable.getCause());
        for (Throwable suppressed : throwable.getSuppressed()) {
            copy.addSuppressed(suppressed);
        }
        return copy;
    }

    /**
     * Errors are rethrown and an IOException is thrown wrapped in UncheckedIOException; a
     * RuntimeException is returned as is, and any other checked exception is returned wrapped in
     * UncheckedException.
     */
    public static RuntimeException toUnchecked(Throwable e) {
        if (e instanceof Error) {
            throw (Error) e;
        } else if (e instanceof RuntimeException) {
            return (RuntimeException) e;
        } else if (e instanceof IOException) {
            throw new UncheckedIOException((IOException) e);
        } else {
            return new UncheckedException(e);
        }
    }

}
