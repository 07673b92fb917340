/*
 * Reads and writes the JDK's unmodifiable map view through AbstractMapSerializer: entries are put
 * into a LinkedHashMap in stream order, then wrapped as unmodifiable so the result has the
 * registered class. Marked immutable, so Kryo copies return the original.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.collections;

import com.torronix.enterprise.testdistribution.agent.obfuscated.serialization.AbstractMapSerializer;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import javax.annotation.concurrent.ThreadSafe;

@ThreadSafe
public class UnmodifiableMapSerializer extends AbstractMapSerializer {
    public static final UnmodifiableMapSerializer INSTANCE = new UnmodifiableMapSerializer();

    /**
     * The registered class is the one Collections.unmodifiableMap returns, and freeze produces
     * that same class for any map it wraps.
     */
    private static final List<Class<?>> unmodifiableTypes = Collections.<Class<?>>singletonList(Collections.unmodifiableMap(Collections.emptyMap()).getClass());

    private UnmodifiableMapSerializer() {
        setImmutable(true);
    }

    @Override
    protected List<Class<?>> getTypes() {
        return unmodifiableTypes;
    }

    protected Map<Object, Object> newMap(int expectedSize) {
        // LinkedHashMap keeps entries in the order they were read, which is the writer's iteration
        // order. A repeated key keeps its first position and takes its last value.
        return new LinkedHashMap<>(expectedSize);
    }

    protected BiConsumer<Object, Object> putter(Map<Object, Object> accumulator) {
        return accumulator::put;
    }

    protected Map<Object, Object> freeze(Map<Object, Object> accumulator) {
        return Collections.unmodifiableMap(accumulator);
    }

    @Override
    protected Map finish(Object accumulator) {
        @SuppressWarnings("unchecked")
        Map<Object, Object> casted = (Map) accumulator;
        return freeze(casted);
    }

    @Override
    protected BiConsumer consumerFor(Object accumulator) {
        @SuppressWarnings("unchecked")
        Map<Object, Object> casted = (Map) accumulator;
        return putter(casted);
    }

    @Override
    protected Object newAccumulator(int expectedSize) {
        return newMap(expectedSize);
    }
}
