/*
 * Defines a typed message codec whose concrete versions come from builders: a caller picks a
 * tag-based or type-based builder through the static of methods, registers message classes, and
 * calls build. Each builder collects Registration entries in an insertion-ordered map, and the
 * resulting protocol receives the message class, those entries and whether fields must carry tags.
 * Subclasses turn messages to and from byte arrays, ByteBuffers and streams, and Reader and Writer
 * wrap a stream for repeated messages.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.protocol;

import com.torronix.enterprise.testdistribution.agent.obfuscated.f.Preconditions;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class AgentProtocol<T> {

    final Class<T> messageClass;
    /**
     * Registrations in the order the builder first received them; the V1 implementation registers
     * them with Kryo in this order.
     */
    final Collection<Registration> supportedTypes;
    final boolean requireTags;

    protected AgentProtocol(Class<T> messageClass, Collection<Registration> supportedTypes, boolean requireTags) {
        this.messageClass = messageClass;
        this.supportedTypes = supportedTypes;
        this.requireTags = requireTags;
    }

    public abstract ProtocolVersion protocolVersion();

    public abstract Reader<T> reader(InputStream inputStream);

    public abstract Writer<T> writer(OutputStream outputStream);

    public abstract Writer<T> writer(OutputStream outputStream, boolean autoFlush);

    public abstract T fromBytes(byte[] bytes);

    public abstract T fromBuffer(ByteBuffer bytes);

    public abstract T fromStream(InputStream inputStream);

    public abstract byte[] toBytes(T message);

    public abstract ByteBuffer toBuffer(T message);

    public abstract ByteBuffer toBuffer(T message, ByteBuffer source);

    public abstract void write(T message, OutputStream outputStream);

    public static <T> TagBuilder<T> of(Class<T> messageClass, ProtocolVersion protocolVersion) {
        // Only V1 gets the V1 builder; every other version falls through to the V2 tag-based
        // builder.
        if (protocolVersion == ProtocolVersion.V1) {
            return new V1Protocol.Builder<>(messageClass);
        }

        return new V2Protocol.TagBasedBuilder<>(messageClass);
    }

    public static <T, O extends OutputStream, I extends InputStream> TypeBuilder<T, I, O> of(Class<T> messageClass) {
        return new V2Protocol.TypeBasedBuilder<>(messageClass);
    }

    public static <T, O extends OutputStream, I extends InputStream> TypeBuilder<T, I, O> of(
        AgentProtocol<T> protocol
    ) {
        // Only a V2 protocol can seed a type-based builder; any other version fails the
        // precondition, with the protocol as the message.
        Preconditions.checkArgument(protocol.protocolVersion() == ProtocolVersion.V2, () -> protocol);
        return new V2Protocol.TypeBasedBuilder<>(protocol);
    }

    public interface Writer<T2> {

        void write(T2 message);

        void flush();
    }

    public interface Reader<T2> {

        T2 read();
    }

    public abstract static class TypeBuilder<T, I extends InputStream, O extends OutputStream> extends AbstractBuilder<Class<?>, T> {

        TypeBuilder(Class<T> messageClass) {
            super(messageClass);
        }

        TypeBuilder(AgentProtocol<T> protocol) {
            this(protocol.messageClass);
            // Only registers entries from the old protocol, doesn't inherit requireTags attribute value.
            protocol.supportedTypes.forEach(supportedType -> entries.put(supportedType.type, supportedType));
        }

        @SafeVarargs
        public final TypeBuilder<T, I, O> register(Class<? extends T> type, Class<? extends T>... types) {
            return registerAll(type, types);
        }

        public TypeBuilder<T, I, O> register(Class<? extends T> type) {
            return registerType(type);
        }

        /**
         * Registers the first type, then the rest in array order, so map insertion order follows
         * argument order.
         */
        public TypeBuilder<T, I, O> registerAll(Class<?> type, Class<?>... types) {
            registerType(type);
            Arrays.stream(types).forEach(this::registerType);
            return this;
        }

        public TypeBuilder<T, I, O> registerType(Class<?> type) {
            // A type carried over from a seed protocol keeps its original Registration, tag
            // included, even if it is registered again here.
            if (!entries.containsKey(type)) {
                // else duplicates are skipped
                entries.put(type, Registration.of(type));
            }
            return this;
        }
    }

    public abstract static class TagBuilder<T> extends AbstractBuilder<Integer, T> {

        TagBuilder(Class<T> messageClass) {
            super(messageClass);
        }

        public TagBuilder<T> register(int tag, Class<? extends T> type) {
            return registerTag(tag, type);
        }

        public TagBuilder<T> registerTag(int tag, Class<?> type) {
            // Zero is reserved because Registration uses tag 0 for an untagged type, so a tag
            // builder accepts only positive tags.
            if (tag <= 0) {
                throw new IllegalArgumentException("tag must be positive: " + tag);
            }
            // Registering the same tag again with the same class is allowed and replaces the entry
            // with an equal one; LinkedHashMap keeps the tag's original position.
            if (entries.containsKey(tag) && entries.get(tag).type != type) {
                throw new IllegalArgumentException(
                    "tag is already assigned to another type: tag=" + tag + ", type=" + entries.get(tag).type.getName()
                );
            }
            entries.put(tag, Registration.of(tag, type));
            return this;
        }
    }

    public abstract static class AbstractBuilder<K, T> {

        /**
         * Keyed by tag or by class depending on the builder; the linked map preserves registration
         * order for build.
         */
        final Map<K, Registration> entries = new LinkedHashMap<>();
        final Class<T> messageClass;

        AbstractBuilder(Class<T> messageClass) {
            this.messageClass = messageClass;
        }

        public abstract AgentProtocol<T> build();
    }

    static class Registration {

        final int tag;
        final Class<?> type;

        private Registration(int tag, Class<?> type) {
            this.tag = tag;
            this.type = type;
        }

        static Registration of(int tag, Class<?> type) {
            return new Registration(tag, type);
        }

        /**
         * Untagged registration, used by the type-based builder; hasTag reports false for it.
         */
        static Registration of(Class<?> type) {
            return new Registration(0, type);
        }

        boolean hasTag() {
            return tag > 0;
        }
    }
}
