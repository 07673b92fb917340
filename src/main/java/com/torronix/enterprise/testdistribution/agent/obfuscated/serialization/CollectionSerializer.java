/*
 * Writes a collection as a signed count and its elements, and reads it back through subclass
 * hooks: newAccumulator makes a container sized to the count, consumerFor supplies the callback
 * that takes each element, and finish returns the result. commonElementType decides the encoding
 * on write, and AbstractMapSerializer also uses it for keys and values.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.serialization;

import com.esotericsoftware.kryo.kryo5.Kryo;
import com.esotericsoftware.kryo.kryo5.io.Input;
import com.esotericsoftware.kryo.kryo5.io.Output;
import com.torronix.nullability.Nullable;

import java.util.Collection;
import java.util.function.Consumer;

import javax.annotation.concurrent.ThreadSafe;

/**
 * This serializer optimizes serialization of collections whose elements all have the same class.
 * <p>
 * The sign of the written size tells which of two encodings follows:
 * <ol>
 *   <li>Non-negative size: the values, each written together with its class</li>
 *   <li>Negative size: the common element class, written once, followed by the values</li>
 * </ol>
 */
@ThreadSafe
public abstract class CollectionSerializer<A, T extends Collection<Object>> extends RegistrableSerializer {
    /**
     * Returns the exact class shared by every element, or null for fewer than two elements or
     * mixed classes. Classes are compared with ==, so a subclass counts as a different class.
     * Example: ["x", "y"] gives String, while [1, 2L] gives null.
     */
    @Nullable
    static Class<?> commonElementType(Collection<Object> values) {
        if (values.size() < 2) {
            return null;
        } else {
            Class<?> referenceClass = values.iterator().next().getClass();
            return values.stream().skip(1).allMatch(v -> v.getClass() == referenceClass)
                ? referenceClass
                : null;
        }
    }

    public void writeValues(Kryo kryo, Output output, T values) {
        Class<?> uniqueType = commonElementType(values);
        if (uniqueType == null) {
            output.writeVarInt(values.size(), false);
            values.forEach(v -> kryo.writeClassAndObject(output, v));
        } else {
            // A negative count marks the shared-class form, and the reader uses its sign to choose
            // a loop.
            output.writeVarInt(-values.size(), false);
            kryo.writeClass(output, uniqueType);
            values.forEach(v -> kryo.writeObject(output, v));
        }
    }

    public T readValues(Kryo kryo, Input input, Class<? extends T> type) {
        int size = input.readVarInt(false);
        // Math.abs turns a negative count back into the element count, for example -3 into 3.
        A values = newAccumulator(Math.abs(size));
        Consumer<Object> consumer = consumerFor(values);
        if (size >= 0) {
            for (int i = 0; i < size; i++) {
                Object value = kryo.readClassAndObject(input);
                consumer.accept(value);
            }
        } else {
            @SuppressWarnings("unchecked")
            Class<Object> uniqueType = kryo.readClass(input).getType();
            // Runs |size| times, counting down from zero, and reads each element with the class
            // read once above.
            for (int i = 0; i > size; i--) {
                Object value = kryo.readObject(input, uniqueType);
                consumer.accept(value);
            }
        }
        return finish(values);
    }

    protected abstract A newAccumulator(int size);

    protected abstract Consumer<Object> consumerFor(A accumulator);

    protected abstract T finish(A accumulator);

    @Override
    public Object read(Kryo kryo, Input input, Class type) {
        return readValues(kryo, input, type);
    }

    @Override
    public void write(Kryo kryo, Output output, Object values) {
        @SuppressWarnings("unchecked")
        T typedValues = (T) values;
        writeValues(kryo, output, typedValues);
    }
}
