/*
 * Static ordering checks built on compareTo, plus ComparableValue, which wraps a left operand so
 * checks read as of(a).isAtLeast(b).
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.util;

public final class Comparisons {

    /**
     * On a tie isAtLeast holds, so the first argument is returned: max(x, y) with x.compareTo(y)
     * == 0 yields x.
     */
    public static <T extends Comparable<? super T>> T max(T a, T b) {
        return isAtLeast(a, b) ? a : b;
    }

    /**
     * Ties also favour the first argument, because isAtMost holds when compareTo returns 0.
     */
    public static <T extends Comparable<? super T>> T min(T a, T b) {
        return isAtMost(a, b) ? a : b;
    }

    public static <T extends Comparable<? super T>> boolean isGreaterThan(T a, T b) {
        return a.compareTo(b) > 0;
    }

    public static <T extends Comparable<? super T>> boolean isAtLeast(T a, T b) {
        return a.compareTo(b) >= 0;
    }

    public static <T extends Comparable<? super T>> boolean isLessThan(T a, T b) {
        return a.compareTo(b) < 0;
    }

    public static <T extends Comparable<? super T>> boolean isAtMost(T a, T b) {
        return a.compareTo(b) <= 0;
    }

    public static <T extends Comparable<? super T>> ComparableValue<T> of(T value) {
        return new ComparableValue<>(value);
    }

    /**
     * Only static members, so no instances are made.
     */
    private Comparisons() {}

    /**
     * Each check forwards to the static method of the same name with the wrapped value on the
     * left.
     */
    public static class ComparableValue<T extends Comparable<? super T>> {

        private final T value;

        public ComparableValue(T value) {
            this.value = value;
        }

        public boolean isGreaterThan(T other) {
            return Comparisons.isGreaterThan(value, other);
        }

        public boolean isAtLeast(T other) {
            return Comparisons.isAtLeast(value, other);
        }

        public boolean isLessThan(T other) {
            return Comparisons.isLessThan(value, other);
        }

        public boolean isAtMost(T other) {
            return Comparisons.isAtMost(value, other);
        }

        @Override
        public String toString() {
            return "Value{" + value + '}';
        }

    }

}
