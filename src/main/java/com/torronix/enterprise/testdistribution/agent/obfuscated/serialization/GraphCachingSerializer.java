/*
 * read delegates to the wrapped serializer, then looks the result up in a HashMap that is stored
 * in Kryo's graph context under this serializer instance. graphCache creates that map on first
 * use. Equality follows the type's equals and hashCode.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.serialization;

import com.esotericsoftware.kryo.kryo5.Kryo;
import com.esotericsoftware.kryo.kryo5.Serializer;
import com.esotericsoftware.kryo.kryo5.io.Input;
import com.esotericsoftware.kryo.kryo5.util.ObjectMap;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * This serializer wraps another serializer and deduplicates the resulting instances using the Kryo graph context.
 */
public class GraphCachingSerializer<T> extends DelegatingSerializer<T> {

    /**
     * Wraps whatever serializer Kryo picks by default for the type; the cast is unchecked.
     */
    public static <T> GraphCachingSerializer<T> forType(Kryo kryo, Class<T> type) {
        @SuppressWarnings("unchecked")
        Serializer<T> unsafeDelegate = (Serializer<T>) kryo.getDefaultSerializer(type);
        return new GraphCachingSerializer<>(unsafeDelegate);
    }

    public GraphCachingSerializer(Serializer<T> delegate) {
        super(delegate);
    }

    @Override
    public T read(Kryo kryo, Input input, Class<? extends T> aClass) {
        T value = super.read(kryo, input, aClass);
        // computeIfAbsent keeps the first instance of a given value and returns it for every later
        // equal one.
        return graphCache(kryo)
            .computeIfAbsent(value, Function.identity());
    }

    private Map<T, T> graphCache(Kryo kryo) {
        ObjectMap<Object, Object> graphContext = kryo.getGraphContext();
        @SuppressWarnings("unchecked")
        Map<T, T> cache = (Map<T, T>) graphContext.get(this);
        if (cache == null) {
            cache = new HashMap<>();
            graphContext.put(this, cache);
        }
        return cache;
    }
}
