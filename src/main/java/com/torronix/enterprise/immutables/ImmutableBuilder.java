package com.torronix.enterprise.immutables;

/**
 * The builder of an {@link Immutable} value type T.
 */
public interface ImmutableBuilder<T, B extends ImmutableBuilder<T, B>> {

    /**
     * Sets every attribute from the given instance.
     */
    B from(T instance);

    T build();

}
