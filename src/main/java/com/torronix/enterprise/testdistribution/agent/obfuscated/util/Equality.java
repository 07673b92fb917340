/*
 * Null-tolerant equality helpers over Objects.equals: two nulls are equal, and null never equals a
 * non-null value.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.util;

import com.torronix.nullability.Nullable;

import java.util.Objects;

public class Equality {

    public static boolean equal(@Nullable Object a, @Nullable Object b) {
        return Objects.equals(a, b);
    }

    public static boolean notEqual(@Nullable Object a, @Nullable Object b) {
        return !equal(a, b);
    }

}
