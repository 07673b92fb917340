/*
 * Kryo serializer for types that wrap a single long: write pulls the long out with the getter, and
 * read rebuilds the object by passing the decoded long to the factory. The three static factory
 * methods pick the encoding, either fixed eight bytes, variable length, or variable length tuned
 * for non-negative values, and both directions branch on the same two flags. Data is readable only
 * by a serializer built with the same factory method as the writer.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.serializers;

import com.esotericsoftware.kryo.kryo5.Kryo;
import com.esotericsoftware.kryo.kryo5.Serializer;
import com.esotericsoftware.kryo.kryo5.io.Input;
import com.esotericsoftware.kryo.kryo5.io.Output;

import java.util.function.LongFunction;
import java.util.function.ToLongFunction;

public class LongWrapperSerializer<T> extends Serializer<T> {

    private final ToLongFunction<T> getter;
    private final LongFunction<T> factory;
    private final boolean useVariableLengthEncoding;
    private final boolean optimizePositive;

    private LongWrapperSerializer(
        ToLongFunction<T> getter,
        LongFunction<T> factory,
        boolean useVariableLengthEncoding,
        boolean optimizePositive
    ) {
        this.getter = getter;
        this.factory = factory;
        this.useVariableLengthEncoding = useVariableLengthEncoding;
        this.optimizePositive = optimizePositive;
    }

    /**
     * Always writes eight bytes, whatever the magnitude of the value.
     */
    public static <T> LongWrapperSerializer<T> fixedLength(
        ToLongFunction<T> getter,
        LongFunction<T> factory
    ) {
        return new LongWrapperSerializer<>(
            getter,
            factory,
            false,
            false
        );
    }

    /**
     * With optimizePositive false, Kryo zigzag-encodes the value, so small negative numbers also
     * stay short.
     */
    public static <T> LongWrapperSerializer<T> variableLength(
        ToLongFunction<T> getter,
        LongFunction<T> factory
    ) {
        return new LongWrapperSerializer<>(
            getter,
            factory,
            true,
            false
        );
    }

    /**
     * Best for values that are usually non-negative; negative values take the longest encoding.
     */
    public static <T> LongWrapperSerializer<T> variableLengthPositive(
        ToLongFunction<T> getter,
        LongFunction<T> factory
    ) {
        return new LongWrapperSerializer<>(
            getter,
            factory,
            true,
            true
        );
    }

    @Override
    public void write(Kryo kryo, Output output, T t) {
        if (useVariableLengthEncoding) {
            output.writeVarLong(getter.applyAsLong(t), optimizePositive);
        } else {
            output.writeLong(getter.applyAsLong(t));
        }
    }

    @Override
    public T read(Kryo kryo, Input input, Class<? extends T> aClass) {
        if (useVariableLengthEncoding) {
            // optimizePositive must match the setting used by write, or the decoded long comes out
            // different.
            return factory.apply(input.readVarLong(optimizePositive));
        } else {
            return factory.apply(input.readLong());
        }
    }

    @Override
    public String toString() {
        return "LongWrapperSerializer{" +
            "useVariableLengthEncoding=" + useVariableLengthEncoding +
            ", optimizePositive=" + optimizePositive +
            '}';
    }
}
