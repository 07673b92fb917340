/*
 * Static argument and state checks that throw on failure and, where a value is checked, return it
 * unchanged so a call can wrap an assignment. Null checks throw NullPointerException, state and
 * equality checks IllegalStateException, and argument, emptiness and sign checks
 * IllegalArgumentException. Methods taking a Callable message build it only on failure, through
 * buildException, so costly messages cost nothing on success. The list and map helpers reuse
 * checkNotNull and checkNotEmpty per element.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.f;

import com.torronix.nullability.Nullable;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.function.Function;

public final class Preconditions {

    /**
     * Passes only on null; on failure the message shows the value through its toString.
     */
    public static void checkIsNull(@Nullable Object reference) {
        if (reference != null) {
            throw new IllegalArgumentException(reference + " is not null!");
        }
    }

    public static <T> T checkNotNull(@Nullable T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    public static <T> T checkNotNull(@Nullable T reference, Callable<Object> errorMessage) {
        if (reference == null) {
            throw buildException(errorMessage, NullPointerException::new);
        }
        return reference;
    }

    public static void checkState(boolean expression, Callable<Object> errorMessage) {
        if (!expression) {
            throw buildException(errorMessage, IllegalStateException::new);
        }
    }

    /**
     * Objects.equals treats two nulls as equal; null against 3 fails with "null != 3".
     */
    public static void checkEquals(@Nullable Object o1, @Nullable Object o2) {
        if (!Objects.equals(o1, o2)) {
            throw new IllegalStateException(o1 + " != " + o2);
        }
    }

    public static void checkEquals(@Nullable Object o1, @Nullable Object o2, Callable<Object> errorMessage) {
        if (!Objects.equals(o1, o2)) {
            // The caller's text is appended after the compared values, as in "1 != 2 - size"; if
            // errorMessage itself throws, the whole lambda fails and the fallback message is used
            // instead.
            throw buildException(() -> o1 + " != " + o2 + " - " + errorMessage.call(), IllegalStateException::new);
        }
    }

    public static void checkArgument(boolean expression, Callable<Object> errorMessage) {
        if (!expression) {
            throw buildException(errorMessage, IllegalArgumentException::new);
        }
    }

    @SuppressWarnings("SameParameterValue")
    public static int checkNotNegative(int value, String name) {
        if (value < 0) {
            throw new IllegalArgumentException(name + " cannot be negative but was: " + value);
        }
        return value;
    }

    @SuppressWarnings("SameParameterValue")
    public static long checkNotNegative(long value, String name) {
        if (value < 0) {
            throw new IllegalArgumentException(name + " cannot be negative but was: " + value);
        }
        return value;
    }

    public static String checkNotEmpty(@Nullable String value, String name) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("'" + name + "' cannot be empty");
        }
        return value;
    }

    /**
     * A null string passes and is returned; only a non-null empty string fails.
     */
    public static @Nullable String checkNotEmptyIfPresent(@Nullable String value, String name) {
        if (value != null && value.isEmpty()) {
            throw new IllegalArgumentException("'" + name + "' cannot be empty if not null");
        }
        return value;
    }

    public static <T extends Collection<?>> T checkNotEmpty(@Nullable T values, Callable<Object> errorMessage) {
        if (values == null || values.isEmpty()) {
            throw buildException(errorMessage, IllegalArgumentException::new);
        }
        return values;
    }

    public static <T extends Collection<?>> T checkNotEmpty(@Nullable T values) {
        return checkNotEmpty(values, () -> "cannot be empty");
    }

    public static @Nullable <T> List<T> checkNoNullElements(@Nullable List<T> list) {
        if (list != null) {
            // The first null element throws a NullPointerException without a message, and later
            // elements are not checked; a null list itself passes.
            list.forEach(Preconditions::checkNotNull);
        }
        return list;
    }

    public static @Nullable List<String> checkNoEmptyElements(@Nullable List<String> list, String name) {
        if (list != null) {
            list.forEach(s -> checkNotEmpty(s, name));
        }
        return list;
    }

    public static <T> List<T> checkListNotNull(List<T> list) {
        // Unlike checkNoNullElements, the list itself must also be non-null.
        return checkNoNullElements(checkNotNull(list));
    }

    public static @Nullable <K, V> Map<K, V> checkMapNoNulls(@Nullable Map<K, V> map) {
        if (map != null) {
            map.forEach((k, v) -> {
                checkNotNull(k);
                // Map values are checked recursively rather than directly; instanceof is false for
                // null, so a null value at any depth still reaches checkNotNull. Keys are only
                // checked at their own level.
                if (v instanceof Map<?, ?>) {
                    checkMapNoNulls((Map<?, ?>) v);
                } else {
                    checkNotNull(v);
                }
            });
        }
        return map;
    }

    /**
     * Calls errorMessage once; if it throws, the exception is still built with the fixed fallback
     * text and the rendering failure is attached as suppressed, so the original check failure is
     * never hidden by a faulty message.
     */
    private static <T extends Throwable> T buildException(Callable<Object> errorMessage, Function<String, T> exceptionConstructor) {
        String message = "Error message could not be rendered (see suppressed exception).";
        Optional<Exception> suppressed = Optional.empty();
        try {
            message = String.valueOf(errorMessage.call());
        } catch (Exception e) {
            suppressed = Optional.of(e);
        }
        T result = exceptionConstructor.apply(message);
        suppressed.ifPresent(result::addSuppressed);
        return result;
    }

    private Preconditions() {}
}
