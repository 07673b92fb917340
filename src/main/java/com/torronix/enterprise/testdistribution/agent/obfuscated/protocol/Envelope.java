/*
 * Wraps a byte array so that two envelopes compare and hash by the array's contents rather than by
 * identity. The serializer writes the single field under tag 1, and create() is the only way to
 * build one from outside.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.protocol;

import com.esotericsoftware.kryo.kryo5.serializers.TaggedFieldSerializer;

import java.util.Arrays;

/**
 * An opaque payload of bytes, carried by both protocol versions.
 */
public final class Envelope {

    @TaggedFieldSerializer.Tag(1)
    @com.esotericsoftware.kryo.serializers.TaggedFieldSerializer.Tag(value = 1, annexed = false)
    private final byte[] bytes;

    /**
     * Used by the serializer, which fills the field from tag 1.
     */
    private Envelope() {
        this(null);
    }

    private Envelope(byte[] bytes) {
        this.bytes = bytes;
    }

    public static Envelope create(byte[] bytes) {
        return new Envelope(bytes);
    }

    public byte[] getBytes() {
        return bytes;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Compares the arrays element by element, so two envelopes that both hold null are also
        // equal.
        return Arrays.equals(bytes, ((Envelope) o).bytes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bytes);
    }

    @Override
    public String toString() {
        // Prints only the length, with a null array shown as 0 bytes, so the payload itself never
        // appears in the text.
        return "Envelope{" + (bytes == null ? 0 : bytes.length) + " bytes}";
    }
}
