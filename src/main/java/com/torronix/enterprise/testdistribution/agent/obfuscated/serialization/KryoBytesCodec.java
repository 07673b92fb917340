/*
 * Turns objects into byte arrays and back with Kryo, drawing Kryo instances and output buffers
 * from pools built by ResourcePools, so calls reuse them instead of creating new ones. serialize
 * borrows both a Kryo and an Output. deserialize borrows only a Kryo and uses a fresh Input over
 * the given bytes. Each call returns what it borrowed.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.serialization;

import com.esotericsoftware.kryo.kryo5.Kryo;
import com.esotericsoftware.kryo.kryo5.io.Input;
import com.esotericsoftware.kryo.kryo5.io.Output;
import com.esotericsoftware.kryo.kryo5.util.Pool;
import com.torronix.enterprise.testdistribution.agent.obfuscated.f.Preconditions;

import java.util.function.Supplier;

import javax.annotation.concurrent.ThreadSafe;

@ThreadSafe
public class KryoBytesCodec {

    static {
        // disable Kryo's attempts to use unsafe API
        System.setProperty("kryo.unsafe", "false");
    }

    protected final Pool<Kryo> kryoPool;
    private final Pool<Output> outputPool;

    /**
     * Both pools share the same capacity and soft-reference setting. Each Output starts at
     * initialBufferSize and, with a maximum of -1, may grow without limit.
     */
    public KryoBytesCodec(int maximumCapacity, boolean softReferences, int initialBufferSize, Supplier<Kryo> kryoSupplier) {
        this.kryoPool = ResourcePools.createPool(maximumCapacity, softReferences, kryoSupplier);
        this.outputPool = ResourcePools.createPool(
            maximumCapacity,
            softReferences,
            () -> new Output(initialBufferSize, -1)
        );
    }

    public byte[] serialize(Object object) {
        return ResourcePools.withPair(kryoPool, outputPool, (kryo, output) -> {
            kryo.writeClassAndObject(output, object);
            // toBytes copies the written bytes, so the array stays valid after the Output goes
            // back to the pool.
            return output.toBytes();
        });
    }

    public <T> T deserialize(byte[] bytes, Class<T> expectedType) {
        return ResourcePools.withResource(kryoPool, kryo -> {
            Input input = new Input(bytes);
            Object object = kryo.readClassAndObject(input);
            // Fails with IllegalArgumentException on a type mismatch, a null value included. The
            // message is built only on failure.
            Preconditions.checkArgument(expectedType.isInstance(object), () -> String.format("Expected type %s but got %s", expectedType, object == null ? null : object.getClass()));
            @SuppressWarnings("unchecked") T asExpectedType = (T) object;
            return asExpectedType;
        });
    }

}
