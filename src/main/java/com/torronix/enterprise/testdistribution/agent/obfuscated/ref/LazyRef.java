/*
 * Write-once holder: it starts empty, initialize stores a non-null value once, and get fails until
 * then, so callers can check getOptional or isUnset first.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.ref;

import com.torronix.enterprise.testdistribution.agent.obfuscated.f.Preconditions;
import com.torronix.nullability.Nullable;

import java.util.Objects;
import java.util.Optional;

public final class LazyRef<T> implements ValueHolder<T> {

    @Nullable
    private T value;

    public static <T> LazyRef<T> create() {
        return new LazyRef<>();
    }

    @Override
    public Optional<T> getOptional() {
        return Optional.ofNullable(value);
    }

    @Override
    public T get() {
        // null is the only unset marker, so any stored value counts as initialized.
        if (value != null) {
            return value;
        } else {
            throw new IllegalStateException("lazy ref has not been initialized");
        }
    }

    public void initialize(T item) {
        Preconditions.checkNotNull(item);
        // A second call throws even when given the same item, so a stored value can never be
        // replaced.
        if (value == null) {
            this.value = item;
        } else {
            throw new IllegalStateException("lazy ref has already been initialized");
        }
    }

    @Override
    public boolean isUnset() {
        return value == null;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        LazyRef<?> lazyRef = (LazyRef<?>) obj;
        // Two empty refs are equal, and two set refs are equal when their values are equal.
        return Objects.equals(this.value, lazyRef.value);
    }

    @Override
    public int hashCode() {
        // Empty refs hash to 0, which keeps hashCode consistent with equals.
        return value != null ? value.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "LazyRef{" +
                "item=" + value +
                '}';
    }
}
