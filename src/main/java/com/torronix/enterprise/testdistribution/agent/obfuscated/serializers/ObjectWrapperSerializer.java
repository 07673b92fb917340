package com.torronix.enterprise.testdistribution.agent.obfuscated.serializers;

import com.esotericsoftware.kryo.kryo5.Kryo;
import com.esotericsoftware.kryo.kryo5.Serializer;
import com.esotericsoftware.kryo.kryo5.io.Input;
import com.esotericsoftware.kryo.kryo5.io.Output;

import java.util.function.Function;

/**
 * Serializes a wrapper type by writing its inner storage value, and recreates the wrapper from that value on read.
 *
 * @param <T> the wrapping type
 * @param <S> the inner storage type
 */
public class ObjectWrapperSerializer<T, S> extends Serializer<T> {

    /**
     * Passed to readObject on read. It must match the runtime type that getter returns, because
     * writeObject stores no class tag alongside the value.
     */
    private final Class<S> storageClass;
    private final Function<T, S> getter;
    private final Function<S, T> factory;

    private ObjectWrapperSerializer(Class<S> storageClass, Function<T, S> getter, Function<S, T> factory) {
        this.storageClass = storageClass;
        this.getter = getter;
        this.factory = factory;
    }

    public static <T, S> ObjectWrapperSerializer<T, S> of(Class<S> storageClass, Function<T, S> getter, Function<S, T> factory) {
        return new ObjectWrapperSerializer<>(storageClass, getter, factory);
    }

    @Override
    public void write(Kryo kryo, Output output, T t) {
        // Only the storage value is written, so read relies entirely on storageClass to know what
        // follows.
        kryo.writeObject(output, getter.apply(t));
    }

    @Override
    public T read(Kryo kryo, Input input, Class<? extends T> aClass) {
        return factory.apply(kryo.readObject(input, storageClass));
    }

    @Override
    public String toString() {
        return "ObjectWrapperSerializer{" +
            "storageClass=" + storageClass +
            '}';
    }
}
