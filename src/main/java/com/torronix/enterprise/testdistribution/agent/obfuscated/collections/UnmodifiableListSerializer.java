/*
 * Reads and writes the JDK's unmodifiable list view through CollectionSerializer: each read fills
 * a plain ArrayList and wraps it as unmodifiable, so the result has the class registered here. The
 * shared INSTANCE is marked immutable, so Kryo copies return the original.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.collections;

import com.torronix.enterprise.testdistribution.agent.obfuscated.serialization.CollectionSerializer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import javax.annotation.concurrent.ThreadSafe;

@ThreadSafe
public class UnmodifiableListSerializer extends CollectionSerializer {

    public static final UnmodifiableListSerializer INSTANCE = new UnmodifiableListSerializer();

    /**
     * This is the class of an unmodifiable view over an empty list, which is RandomAccess. freeze
     * wraps an ArrayList, which is also RandomAccess, so every read yields this same class.
     */
    private static final List<Class<?>> unmodifiableTypes = Collections.<Class<?>>singletonList(Collections.unmodifiableList(Collections.emptyList()).getClass());

    private UnmodifiableListSerializer() {
        setImmutable(true);
    }

    @Override
    protected List<Class<?>> getTypes() {
        return unmodifiableTypes;
    }

    /**
     * Presized to the element count read from the stream, so filling it needs no resize.
     */
    protected List<Object> newList(int size) {
        return new ArrayList<Object>(size);
    }

    protected Consumer<Object> adder(List<Object> accumulator) {
        return accumulator::add;
    }

    protected List<Object> freeze(List<Object> accumulator) {
        return Collections.unmodifiableList(accumulator);
    }

    @Override
    protected Collection finish(Object accumulator) {
        List<Object> list = (List<Object>)accumulator;
        return freeze(list);
    }

    @Override
    protected Consumer consumerFor(Object accumulator) {
        return adder((List<Object>)accumulator);
    }

    @Override
    protected Object newAccumulator(int size) {
        return newList(size);
    }
}
