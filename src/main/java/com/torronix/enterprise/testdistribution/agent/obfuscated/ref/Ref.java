/*
 * Mutable single-value cell where null means unset; empty and of(null) give the same state, get
 * throws while unset, and the update methods replace the value through a function.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.ref;

import com.torronix.nullability.Nullable;

import java.util.Optional;
import java.util.function.Function;

public final class Ref<T> implements ValueHolder<T> {

    @Nullable
    private T value;

    public static <T> Ref<T> empty() {
        return of(null);
    }

    public static <T> Ref<T> of(@Nullable T value) {
        return new Ref<>(value);
    }

    private Ref(@Nullable T value) {
        this.value = value;
    }

    public void setValue(T value) {
        this.value = value;
    }

    @Nullable
    public T getAndSet(@Nullable T newValue) {
        T oldValue = value;
        value = newValue;
        return oldValue;
    }

    /**
     * The function receives the current value even when it is null, so it must handle null itself.
     */
    public void update(Function<? super T, ? extends T> updateFunction) {
        value = updateFunction.apply(value);
    }

    public T updateAndGet(Function<? super T, ? extends T> updateFunction) {
        value = updateFunction.apply(value);
        return value;
    }

    /**
     * Returns the value from before the update; for example, with value 2 and x -> x + 1 this
     * returns 2 and leaves 3, where updateAndGet would return 3.
     */
    @Nullable
    public T getAndUpdate(Function<? super T, ? extends T> updateFunction) {
        T oldValue = value;
        value = updateFunction.apply(oldValue);
        return oldValue;
    }

    @Override
    public Optional<T> getOptional() {
        return Optional.ofNullable(value);
    }

    @Override
    public T get() {
        if (value != null) {
            return value;
        }

        throw new IllegalStateException("value is null");
    }

    @Override
    public boolean isUnset() {
        return value == null;
    }

    @Override
    public String toString() {
        return "Ref{" +
                "value=" + value +
                '}';
    }
}
