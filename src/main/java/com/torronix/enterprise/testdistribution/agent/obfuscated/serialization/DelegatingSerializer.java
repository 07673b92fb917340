/*
 * Kryo serializer that forwards writing, reading, copying and its null and immutability flags to a
 * wrapped serializer, so subclasses override only the calls they change.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.serialization;

import com.esotericsoftware.kryo.kryo5.Kryo;
import com.esotericsoftware.kryo.kryo5.Serializer;
import com.esotericsoftware.kryo.kryo5.io.Input;
import com.esotericsoftware.kryo.kryo5.io.Output;

public abstract class DelegatingSerializer<T> extends Serializer<T> {
    private final Serializer<T> delegate;

    /**
     * Package-private, so only subclasses in this package can be built on it.
     */
    DelegatingSerializer(Serializer<T> delegate) {
        this.delegate = delegate;
    }

    public Serializer<T> getDelegate() {
        return delegate;
    }

    @Override
    public void write(Kryo kryo, Output output, T t) {
        delegate.write(kryo, output, t);
    }

    @Override
    public T read(Kryo kryo, Input input, Class<? extends T> aClass) {
        return delegate.read(kryo, input, aClass);
    }

    @Override
    public boolean getAcceptsNull() {
        return delegate.getAcceptsNull();
    }

    @Override
    public void setAcceptsNull(boolean acceptsNull) {
        // Flags are set on the delegate rather than kept here, so every wrapper around the same
        // delegate sees the same value.
        delegate.setAcceptsNull(acceptsNull);
    }

    @Override
    public boolean isImmutable() {
        return delegate.isImmutable();
    }

    @Override
    public void setImmutable(boolean immutable) {
        delegate.setImmutable(immutable);
    }

    @Override
    public T copy(Kryo kryo, T original) {
        return delegate.copy(kryo, original);
    }
}
