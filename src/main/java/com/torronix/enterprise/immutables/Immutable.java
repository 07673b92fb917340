package com.torronix.enterprise.immutables;

import com.google.common.reflect.TypeToken;

import java.util.function.Consumer;

/**
 * A value type T with its hand-kept implementation I and that implementation's builder B.
 */
public interface Immutable<T extends Immutable<T, I, B>, I extends T, B extends ImmutableBuilder<T, B>> {

    /**
     * Builds an instance of the implementation named by the type's I argument: a fresh builder
     * starts from the defaults, and spec sets what should differ.
     */
    @SuppressWarnings("unchecked")
    static <T extends Immutable<T, I, B>, I extends T, B extends ImmutableBuilder<T, B>> I build(Class<T> type, Consumer<? super B> spec) {
        Class<?> implementation = TypeToken.of(type).resolveType(Immutable.class.getTypeParameters()[1]).getRawType();
        try {
            B builder = (B) implementation.getMethod("builder").invoke(null);
            spec.accept(builder);
            return (I) builder.build();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("no builder for " + type.getName(), e);
        }
    }

}
