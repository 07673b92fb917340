/*
 * Reads and writes the JDK's unmodifiable set view through CollectionSerializer: elements are
 * added to a LinkedHashSet in stream order, then wrapped as unmodifiable so the result has the
 * class registered here. Marked immutable, so Kryo copies return the original.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.collections;

import com.torronix.enterprise.testdistribution.agent.obfuscated.serialization.CollectionSerializer;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import javax.annotation.concurrent.ThreadSafe;

/**
 * See {@link CollectionSerializer}.
 */
@ThreadSafe
public class UnmodifiableSetSerializer extends CollectionSerializer {

    public static final UnmodifiableSetSerializer INSTANCE = new UnmodifiableSetSerializer();

    /**
     * The registered class is the one Collections.unmodifiableSet returns, which freeze also
     * produces.
     */
    private static final List<Class<?>> unmodifiableTypes = Collections.<Class<?>>singletonList(Collections.unmodifiableSet(Collections.emptySet()).getClass());

    private UnmodifiableSetSerializer() {
        setImmutable(true);
    }

    @Override
    protected List<Class<?>> getTypes() {
        return unmodifiableTypes;
    }

    protected Set<Object> newSet(int size) {
        // use LinkedHashSet to remember the order in which elements were added
        return new LinkedHashSet<>(size);
    }

    protected Consumer<Object> adder(Set<Object> accumulator) {
        // Set.add ignores an element equal to one already added, so the size given to newSet is
        // only a capacity hint.
        return accumulator::add;
    }

    protected Set<Object> freeze(Set<Object> accumulator) {
        return Collections.unmodifiableSet(accumulator);
    }

    @Override
    protected Collection finish(Object accumulator) {
        Set<Object> set = (Set<Object>)accumulator;
        return freeze(set);
    }

    @Override
    protected Consumer consumerFor(Object accumulator) {
        return adder((Set<Object>)accumulator);
    }

    @Override
    protected Object newAccumulator(int size) {
        // The size is the count read from the stream, already made non-negative by the caller.
        return newSet(size);
    }
}
