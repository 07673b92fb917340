/*
 * Writes a map as a signed entry count followed by its entries, and rebuilds it through three
 * hooks a subclass supplies: newAccumulator creates a container, consumerFor gives the callback
 * that stores each key and value, and finish turns the container into the returned map. write and
 * read are Kryo's entry points and forward to writeMap and readMap, which calls the hooks in that
 * fixed order.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.serialization;

import com.esotericsoftware.kryo.kryo5.Kryo;
import com.esotericsoftware.kryo.kryo5.io.Input;
import com.esotericsoftware.kryo.kryo5.io.Output;

import java.util.Map;
import java.util.function.BiConsumer;

import javax.annotation.concurrent.ThreadSafe;

/**
 * This serializer offers similar optimizations to {@link CollectionSerializer} but for maps.
 * The sign of the written size indicates whether all keys and all values have the same types, and if so their classes are serialized only once.
 */
@ThreadSafe
public abstract class AbstractMapSerializer<A> extends RegistrableSerializer {
    public void writeMap(Kryo kryo, Output output, Map<Object, Object> values) {
        // Key types are checked first. When they differ, or when there are fewer than two entries,
        // the value check is skipped and the per-entry form is used.
        Class<?> uniqueKeyType = CollectionSerializer.commonElementType(values.keySet());
        Class<?> uniqueValueType = uniqueKeyType == null
            ? null
            : CollectionSerializer.commonElementType(values.values());
        if (uniqueValueType == null) {
            // A single-entry or empty map also takes this branch, writing its count and then, for
            // each entry, the key and the value, each with its class.
            output.writeVarInt(values.size(), false);
            values.forEach((k, v) -> {
                kryo.writeClassAndObject(output, k);
                kryo.writeClassAndObject(output, v);
            });
        } else {
            // Zigzag encoding, chosen by optimizePositive false, keeps this negative count short.
            // Example: {a→1, b→2} with String keys and Integer values writes -2, the String and
            // Integer classes, then a, 1, b, 2 with no class before each.
            output.writeVarInt(-values.size(), false);
            kryo.writeClass(output, uniqueKeyType);
            kryo.writeClass(output, uniqueValueType);
            values.forEach((k, v) -> {
                kryo.writeObject(output, k);
                kryo.writeObject(output, v);
            });
        }
    }

    public Map<Object, Object> readMap(Kryo kryo, Input input, Class<? extends Map<Object, Object>> aClass) {
        int size = input.readVarInt(false);
        A accumulator = newAccumulator(Math.abs(size));
        BiConsumer<Object, Object> accumulatorConsumer = consumerFor(accumulator);
        if (size >= 0) {
            for (int i = 0; i < size; i++) {
                @SuppressWarnings("unchecked")
                Object key = kryo.readClassAndObject(input);
                @SuppressWarnings("unchecked")
                Object value = kryo.readClassAndObject(input);
                accumulatorConsumer.accept(key, value);
            }
        } else {
            @SuppressWarnings("unchecked")
            Class<Object> uniqueKeyType = kryo.readClass(input).getType();
            @SuppressWarnings("unchecked")
            Class<Object> uniqueValueType = kryo.readClass(input).getType();
            // Counts down from zero to size, so for size -2 it reads two entries.
            for (int i = 0; i > size; i--) {
                @SuppressWarnings("unchecked")
                Object key = kryo.readObject(input, uniqueKeyType);
                @SuppressWarnings("unchecked")
                Object value = kryo.readObject(input, uniqueValueType);
                accumulatorConsumer.accept(key, value);
            }
        }
        return finish(accumulator);
    }

    protected abstract A newAccumulator(int expectedSize);

    protected abstract BiConsumer<Object, Object> consumerFor(A accumulator);

    protected abstract Map<Object, Object> finish(A accumulator);

    @Override
    public Object read(Kryo kryo, Input input, Class aClass) {
        return readMap(kryo, input, aClass);
    }

    @Override
    public void write(Kryo kryo, Output output, Object values) {
        @SuppressWarnings("unchecked")
        Map<Object, Object> mapValues = (Map<Object, Object>) values;
        writeMap(kryo, output, mapValues);
    }
}
