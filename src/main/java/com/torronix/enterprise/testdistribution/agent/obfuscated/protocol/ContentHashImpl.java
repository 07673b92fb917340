package com.torronix.enterprise.testdistribution.agent.obfuscated.protocol;

import com.esotericsoftware.kryo.kryo5.serializers.TaggedFieldSerializer;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;

import org.immutables.value.Generated;

@ParametersAreNonnullByDefault
@Generated(from = "FileHash", generator = "Immutables")
@SuppressFBWarnings
@Immutable
final class ContentHashImpl implements ContentHash {
    @com.esotericsoftware.kryo.serializers.TaggedFieldSerializer.Tag(value = 1, annexed = false)
    @TaggedFieldSerializer.Tag(1)
    private final String namespace;
    @com.esotericsoftware.kryo.serializers.TaggedFieldSerializer.Tag(value = 2, annexed = false)
    @TaggedFieldSerializer.Tag(2)
    private final String value;

    private ContentHashImpl() {
        this.namespace = null;
        this.value = null;
    }

    private ContentHashImpl(String namespace, String value) {
        this.namespace = Objects.requireNonNull(namespace, "namespace");
        this.value = Objects.requireNonNull(value, "value");
    }

    /**
     * Namespace associated with this file hash object.
     *
     * @return the namespace
     */
    @Override
    public String getNamespace() {
        return this.namespace;
    }

    /**
     * The value of this content hash.
     *
     * @return the value
     */
    @Override
    public String getValue() {
        return this.value;
    }

    @Override
    public boolean equals(@Nullable Object another) {
        if (this == another) {
            return true;
        }
        return another instanceof ContentHashImpl
                && equalTo(0, (ContentHashImpl) another);
    }

    private boolean equalTo(int synthetic, ContentHashImpl another) {
        return namespace.equals(another.namespace)
                && value.equals(another.value);
    }

    /**
     * Computes a minimal hash code from initialized attributes stored in memory.
     *
     * @return hashCode value
     */
    @Override
    public int hashCode() {
        int h = 5381;
        h += (h << 5) + namespace.hashCode();
        h += (h << 5) + value.hashCode();
        return h;
    }

    /**
     * Prints the immutable value {@code FileHash} with attribute values.
     *
     * @return A string representation of the value
     */
    @Override
    public String toString() {
        return "FileHash{"
                + "namespace=" + namespace
                + ", value=" + value
                + "}";
    }

    /**
     * Construct a new immutable {@code FileHash} instance.
     *
     * @param namespace The value for the {@code namespace} attribute
     * @param value     The value for the {@code value} attribute
     * @return An immutable FileHash instance
     */
    public static ContentHash of(String namespace, String value) {
        return new ContentHashImpl(namespace, value);
    }
}
