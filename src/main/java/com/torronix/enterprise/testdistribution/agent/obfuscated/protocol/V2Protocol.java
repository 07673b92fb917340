/*
 * Serializes messages of one root type with Kryo 5, writing each message's registered class id
 * ahead of its fields so the reader can rebuild the concrete type. Every public read or write
 * passes through readObject or writeTo, which borrow a Kryo from the shared pool for that one
 * call. Each pooled Kryo gets the same registrations in the same order, so ids match between
 * writer and reader. Built-in types take the low ids, and tagged supported types are pinned above
 * USER_ID_BASE. The builders decide whether the tagged-field serializer is the default.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.protocol;

import com.esotericsoftware.kryo.kryo5.Kryo;
import com.esotericsoftware.kryo.kryo5.SerializerFactory;
import com.esotericsoftware.kryo.kryo5.io.ByteBufferInput;
import com.esotericsoftware.kryo.kryo5.io.ByteBufferOutput;
import com.esotericsoftware.kryo.kryo5.io.Input;
import com.esotericsoftware.kryo.kryo5.io.Output;
import com.esotericsoftware.kryo.kryo5.serializers.DefaultSerializers;
import com.esotericsoftware.kryo.kryo5.util.Pool;

import com.torronix.enterprise.testdistribution.agent.obfuscated.collections.UnmodifiableListSerializer;
import com.torronix.enterprise.testdistribution.agent.obfuscated.collections.UnmodifiableMapSerializer;
import com.torronix.enterprise.testdistribution.agent.obfuscated.collections.UnmodifiableSetSerializer;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.UUID;
import java.util.function.Function;

/**
 * Kryo based message protocol, version 2: the Kryo 5 twin of {@link V1Protocol}.
 */
class V2Protocol<T> extends BaseProtocol<T, Input, Output, ByteBufferOutput> {

    static {
        // Keep Kryo from using unsafe-based IO
        System.setProperty("kryo.unsafe", "false");
    }

    /**
     * User tags map to ids above this base, as in V1.
     */
    private static final int USER_ID_BASE = 120;
    /**
     * Kryo instances are not thread-safe, so each use borrows one from the pool.
     */
    private final Pool<Kryo> kryoPool = new Pool<Kryo>(true, true) {
        @Override
        protected Kryo create() {
            // Goes through createKryo, so every new instance gets identical registrations. This
            // includes instances rebuilt after the pool, which was created with soft references,
            // has dropped idle ones.
            return createKryo();
        }
    };

    V2Protocol(Class<T> messageClass, Collection<Registration> supportedTypes, boolean requireTags) {
        super(messageClass, supportedTypes, requireTags);
    }

    @Override
    public ProtocolVersion protocolVersion() {
        return ProtocolVersion.V2;
    }

    private Kryo createKryo() {
        Kryo kryo = new Kryo();
        // An unregistered class fails instead of having its name written, so the id table is the
        // whole vocabulary of the format.
        kryo.setRegistrationRequired(true);
        // With references off, an object reachable twice in one message is written twice, and both
        // ends must use the same setting.
        kryo.setReferences(false);
        if (requireTags) {
            // Only tagged protocols do this; classes without their own serializer are then written
            // field by field under their tag numbers.
            kryo.setDefaultSerializer(new SerializerFactory.TaggedFieldSerializerFactory());
        }
        // The order of these registrations is part of the wire format.
        int nextId = kryo.getNextRegistrationId();
        // Each registerTypes result is added to nextId, so the next serializer's types start right
        // after the ids the previous one used.
        nextId += UnmodifiableListSerializer.INSTANCE.registerTypes(kryo, nextId);
        nextId += UnmodifiableSetSerializer.INSTANCE.registerTypes(kryo, nextId);
        UnmodifiableMapSerializer.INSTANCE.registerTypes(kryo, nextId);
        // The JDK's empty and singleton collection classes cannot be named directly, so their
        // classes are taken from sample instances.
        kryo.register(Collections.EMPTY_LIST.getClass());
        kryo.register(Collections.EMPTY_MAP.getClass());
        kryo.register(Collections.EMPTY_SET.getClass());
        kryo.register(Collections.singletonList(null).getClass());
        kryo.register(Collections.singletonMap(null, null).getClass());
        kryo.register(Collections.singleton(null).getClass());
        kryo.register(ArrayList.class);
        kryo.register(LinkedHashSet.class);
        kryo.register(LinkedHashMap.class);
        kryo.register(Envelope.class);
        kryo.register(byte[].class);
        // Kryo 5 has no default serializer for UUID, and the tagged default cannot handle it.
        kryo.register(UUID.class, new DefaultSerializers.UUIDSerializer());
        kryo.register(ContentHashImpl.class);
        kryo.register(Duration.class);
        kryo.register(ProtocolVersion.class);
        kryo.register(Instant.class);

        // Built-in ids must all stay below USER_ID_BASE, otherwise a tagged id could collide with
        // one of them; for example, tag 1 maps to id 121.
        if (USER_ID_BASE <= kryo.getNextRegistrationId()) {
            throw new IllegalStateException("Too many types already registered");
        }

        // A tagged type gets the fixed id USER_ID_BASE plus its tag. An untagged type takes Kryo's
        // next free id, so its id depends on its position in supportedTypes.
        supportedTypes.forEach(supportedType -> {
            if (supportedType.hasTag()) {
                kryo.register(supportedType.type, USER_ID_BASE + supportedType.tag);
            } else {
                kryo.register(supportedType.type);
            }
        });

        return kryo;
    }

    private <R> R withKryo(Function<Kryo, R> action) {
        Kryo kryo = kryoPool.obtain();
        try {
            return action.apply(kryo);
        } finally {
            // The finally block returns the instance even when serialization throws, so a failed
            // call does not drain the pool.
            kryoPool.free(kryo);
        }
    }

    @Override
    public Reader<T> reader(InputStream inputStream) {
        // A single Input buffers the stream for every call to the reader, and it may read ahead
        // past the current message. The returned reader should therefore be the only consumer of
        // the stream.
        Input input = new Input(inputStream);
        return () -> readObject(input);
    }

    @Override
    public Writer<T> writer(OutputStream outputStream) {
        return writer(outputStream, true);
    }

    @Override
    public Writer<T> writer(OutputStream outputStream, boolean autoFlush) {
        // Output buffers writes, so without autoFlush a message stays in memory until flush() is
        // called.
        Output output = new Output(outputStream);
        return new Writer<T>() {
            @Override
            public void write(T message) {
                writeTo(message, output);
                if (autoFlush) {
                    output.flush();
                }
            }

            @Override
            public void flush() {output.flush();}
        };
    }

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
        // Uses a 1024-byte read buffer. readExact still requires the stream to end right after the
        // one message.
        return readExact(new Input(inputStream, 1024));
    }

    @Override
    public byte[] toBytes(T message) {
        // Starts at 4096 bytes and has no maximum (-1), so the buffer grows to fit a large message
        // instead of failing.
        Output output = new Output(4096, -1);
        writeTo(message, output);
        return output.toBytes();
    }

    @Override
    public ByteBuffer toBuffer(T message) {
        return encodeToBuffer(message, newBufferOutput());
    }

    private static ByteBufferOutput newBufferOutput() {
        return new ByteBufferOutput(4096, -1);
    }

    @Override
    public ByteBuffer toBuffer(T message, ByteBuffer source) {
        // Kryo 5 buffers are direct and have no backing array, so the source is copied through
        // a byte array in front of the message.
        ByteBufferOutput output = newBufferOutput();
        byte[] prefix = new byte[source.remaining()];
        // Consumes all of the source's remaining bytes and moves its position up to its limit.
        source.get(prefix);
        output.writeBytes(prefix);
        return encodeToBuffer(message, output);
    }

    @Override
    public void write(T message, OutputStream outputStream) {
        Output output = new Output(outputStream, 1024);
        writeTo(message, output);
        output.flush();
    }

    @Override
    protected T readObject(Input input) {
        // The cast throws ClassCastException when the input holds a registered type that is not a
        // T.
        return messageClass.cast(withKryo(kryo -> kryo.readClassAndObject(input)));
    }

    @Override
    protected T readExact(Input input) {
        T message = readObject(input);
        // For example, two messages joined in one byte array fail here once the first has been
        // read.
        if (!input.end()) {
            throw new IllegalArgumentException("Did not consume the entire input");
        }
        return message;
    }

    @Override
    protected void writeTo(T message, Output output) {
        withKryo(kryo -> {
            kryo.writeClassAndObject(output, message);
            return null;
        });
    }

    @Override
    protected ByteBuffer encodeToBuffer(T message, ByteBufferOutput output) {
        writeTo(message, output);
        ByteBuffer byteBuffer = output.getByteBuffer();
        // flip sets the limit to the bytes written and the position to zero, so the caller reads
        // from the start. For toBuffer with a source, the result includes the copied prefix.
        byteBuffer.flip();
        return byteBuffer;
    }

    static class TagBasedBuilder<T> extends TagBuilder<T> {

        TagBasedBuilder(Class<T> messageClass) {
            super(messageClass);
        }

        @Override
        public AgentProtocol<T> build() {
            // Tag builds pass true, so createKryo makes the tagged-field serializer the default.
            return new V2Protocol<>(messageClass, entries.values(), true);
        }
    }

    static class TypeBasedBuilder<T, I extends InputStream, O extends OutputStream> extends TypeBuilder<T, I, O> {

        TypeBasedBuilder(Class<T> messageClass) {
            super(messageClass);
        }

        TypeBasedBuilder(AgentProtocol<T> protocol) {
            super(protocol);
        }

        @Override
        public AgentProtocol<T> build() {
            // Type builds pass false, so Kryo's own default serializer is kept.
            return new V2Protocol<>(messageClass, entries.values(), false);
        }
    }
}
