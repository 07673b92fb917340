/*
 * Builds Kryo pools with their thread-safety flag on, whose new objects come from a factory, and
 * lends pooled objects to an action.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.serialization;

import com.esotericsoftware.kryo.kryo5.util.Pool;

import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Supplier;

public class ResourcePools {
    static <T> Pool<T> createPool(int maximumCapacity, boolean softReferences, Supplier<T> factory) {
        return new Pool<T>(true, softReferences, maximumCapacity) {
            @Override
            protected T create() {
                return factory.get();
            }
        };
    }

    static <T, V, R> R withPair(Pool<T> pool1, Pool<V> pool2, BiFunction<T, V, R> action) {
        // Obtains from pool1 first and frees in reverse order. Both objects go back even when the
        // action throws, because each withResource frees in finally.
        return withResource(pool1, resource1 -> withResource(pool2, resource2 -> action.apply(resource1, resource2)));
    }

    static <T, R> R withResource(Pool<T> pool, Function<T, R> action) {
        T resource = pool.obtain();
        try {
            return action.apply(resource);
        } finally {
            pool.free(resource);
        }
    }
}
