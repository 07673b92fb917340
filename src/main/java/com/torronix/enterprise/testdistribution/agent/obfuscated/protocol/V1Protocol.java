/*
 * Implements protocol version 1 on Kryo, where each message is written as its class id followed by
 * its fields. Class ids are fixed for built-in types and derived from tags for registered types.
 * Every encode and decode borrows a pooled Kryo through run and goes through readObject, readExact
 * or writeTo; the stream-typed overrides at the end cast their arguments to Kryo Input or Output
 * and forward to these helpers.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.protocol;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.ByteBufferInput;
import com.esotericsoftware.kryo.io.ByteBufferOutput;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.esotericsoftware.kryo.pool.KryoPool;
import com.esotericsoftware.kryo.serializers.JavaSerializer;
import com.esotericsoftware.kryo.serializers.TaggedFieldSerializer;

import de.javakaffee.kryoserializers.UUIDSerializer;
import de.javakaffee.kryoserializers.UnmodifiableCollectionsSerializer;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.UUID;

/**
 * Kryo based message protocol, version 1.
 */
class V1Protocol<T> extends BaseProtocol {

    static {
        KryoModuleOpener.openPackages();
    }

    /**
     * A tagged type gets id 120 plus its tag, so tag 1 becomes 121; ids below 120 are left for the
     * fixed registrations.
     */
    private static final int USER_ID_BASE = 120;
    /**
     * Kryo instances are built lazily by createKryo and held by soft references, so the pool may
     * drop them and rebuild them under memory pressure.
     */
    private final KryoPool kryoPool = new KryoPool.Builder(this::createKryo).softReferences().build();

    V1Protocol(Class messageClass, Collection supportedTypes, boolean requireTags) {
        super(messageClass, supportedTypes, requireTags);
    }

    @Override
    public ProtocolVersion protocolVersion() {
        return ProtocolVersion.V1;
    }

    private Kryo createKryo() {
        Kryo kryo = new Kryo();
        // Every class written must be registered, and references are off, so an object reached
        // twice in a graph is written twice.
        kryo.setRegistrationRequired(true);
        kryo.setReferences(false);
        if (requireTags) {
            kryo.setDefaultSerializer(TaggedFieldSerializer::new);
            // With tags on, a reader skips fields whose tag it does not know; the Builder always
            // turns tags on.
            kryo.getTaggedFieldSerializerConfig().setSkipUnknownTags(true);
        }
        kryo.addDefaultSerializer(StackTraceElement.class, new JavaSerializer());
        UnmodifiableCollectionsSerializer.registerSerializers(kryo);
        // Ids 20 to 34 are part of the wire format, and both sides must use the same mapping to
        // read each other's bytes.
        kryo.register(Collections.EMPTY_LIST.getClass(), 20);
        kryo.register(Collections.EMPTY_MAP.getClass(), 21);
        kryo.register(Collections.EMPTY_SET.getClass(), 22);
        kryo.register(Collections.singletonList(null).getClass(), 23);
        kryo.register(Collections.singletonMap(null, null).getClass(), 24);
        kryo.register(Collections.singleton(null).getClass(), 25);
        kryo.register(ArrayList.class, 26);
        kryo.register(LinkedHashSet.class, 27);
        kryo.register(LinkedHashMap.class, 28);
        kryo.register(Envelope.class, 29);
        kryo.register(byte[].class, 30);
        kryo.register(UUID.class, new UUIDSerializer(), 31);

        kryo.register(ContentHashImpl.class, 32);
        kryo.register(Duration.class, 33);
        kryo.register(ProtocolVersion.class, 34);

        // Stops if the built-in registrations have already reached id 120, since tagged ids from
        // 121 upward would then collide with them.
        if (USER_ID_BASE <= kryo.getNextRegistrationId()) {
            throw new IllegalStateException("Too many types already registered");
        }

        ((Collection<Registration>) supportedTypes).forEach(supportedType -> {
            if (supportedType.hasTag()) {
                kryo.register(supportedType.type, USER_ID_BASE + supportedType.tag);
            } else {
                kryo.register(supportedType.type);
            }
        });

        return kryo;
    }

    @Override
    public Reader<T> reader(InputStream inputStream) {
        // One Input is kept across calls, so bytes it buffered past one message are used by the
        // next read.
        Input input = new Input(inputStream);
        return () -> readObject(input);
    }

    @Override
    public Writer<T> writer(OutputStream outputStream) {
        return writer(outputStream, true);
    }

    @Override
    public Writer<T> writer(OutputStream outputStream, boolean autoFlush) {
        Output output = new Output(outputStream);
        return new Writer<T>() {
            @Override
            public void write(T message) {
                writeTo(message, output);
                // Without autoFlush, written bytes stay in the Output buffer until flush is
                // called.
                if (autoFlush) {
                    output.flush();
                }
            }

            @Override
            public void flush() {output.flush();}
        };
    }

    /**
     * @throws IllegalArgumentException if bytes was not a valid message for this protocol
     */
    @Override
    public T fromBytes(byte[] bytes) {
        return readExact(new Input(bytes));
    }

    @Override
    public T fromBuffer(ByteBuffer bytes) {
        return readExact(new ByteBufferInput(bytes));
    }

    @Override
    public T fromStream(InputStream inputStream) {
        return readExact(new Input(inputStream, 1024));
    }

    @Override
    public byte[] toBytes(Object message) {
        // The buffer starts at 4096 bytes with no upper limit (-1), and toBytes returns a copy of
        // only the written bytes.
        Output output = new Output(4096, -1);
        writeTo(message, output);
        return output.toBytes();
    }

    @Override
    public ByteBuffer toBuffer(Object message) {
        ByteBufferOutput output = newBufferOutput();
        return encodeToBuffer(message, output);
    }

    private static ByteBufferOutput newBufferOutput() {
        return new ByteBufferOutput(4096, -1);
    }

    @Override
    public ByteBuffer toBuffer(Object message, ByteBuffer source) {
        // copies the source contents into a new buffer and appends the message after them
        ByteBufferOutput output = newBufferOutput();
        output.setBuffer(output.getByteBuffer().put(source), -1);
        return encodeToBuffer(message, output);
    }

    @Override
    public void write(Object message, OutputStream outputStream) {
        Output output = new Output(outputStream, 1024);
        writeTo(message, output);
        output.flush();
    }

    protected T readExact(Input input) {
        T message = readObject(input);
        // For a stream, eof holds only once the stream itself is exhausted, so fromStream needs
        // the stream to end right after the message.
        if (!input.eof()) {
            throw new IllegalArgumentException("Did not consume the entire input");
        }
        return message;
    }

    @Override
    protected void writeTo(Object message, OutputStream output) {
        writeTo((T) message, (Output) output);
    }

    protected T readObject(Input input) {
        // The decoded object must be an instance of messageClass, or cast throws
        // ClassCastException.
        return (T) messageClass.cast(
            kryoPool.run(kryo -> kryo.readClassAndObject(input))
        );
    }

    public ByteBuffer encodeToBuffer(T message, ByteBufferOutput output) {
        writeTo(message, output);
        return flipBuffer(output);
    }

    private static ByteBuffer flipBuffer(ByteBufferOutput output) {
        ByteBuffer byteBuffer = output.getByteBuffer();
        // Flip sets the limit to the bytes written and the position to 0, so the caller reads from
        // the start; with a source buffer, that start is the copied source bytes.
        byteBuffer.flip();
        return byteBuffer;
    }

    protected void writeTo(T message, Output output) {
        kryoPool.run(kryo -> {
            kryo.writeClassAndObject(output, message);
            return null;
        });
    }

    public static class Builder<T> extends TagBuilder<T> {

        Builder(Class<T> messageClass) {
            super(messageClass);
        }

        public V1Protocol<T> buildProtocol() {
            // Passes true for requireTags, so protocols from this builder use tagged field
            // serialization.
            return new V1Protocol<>(messageClass, entries.values(), true);
        }

        @Override
        public AgentProtocol<T> build() {
            return buildProtocol();
        }
    }

    @Override
    protected Object readObject(InputStream inputStream) {
        // Kryo's Input is an InputStream, so only an Input can be passed here; any other stream
        // type fails the cast.
        return readObject((Input) inputStream);
    }

    @Override
    protected Object readExact(InputStream inputStream) {
        return readExact((Input) inputStream);
    }

    @Override
    public ByteBuffer encodeToBuffer(Object message, OutputStream outputStream) {
        return encodeToBuffer((T) message, (ByteBufferOutput) outputStream);
    }
}
