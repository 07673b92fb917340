package com.torronix.enterprise.testdistribution.broker.protocol.model;

import com.esotericsoftware.kryo.kryo5.serializers.TaggedFieldSerializer;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;

import org.immutables.value.Generated;

@ParametersAreNonnullByDefault
@Generated(
        from = "PoolId",
        generator = "Immutables")
@SuppressWarnings({"all", "fenum:all"})
@SuppressFBWarnings
@Immutable
final class StringPoolId implements PoolId {
    @TaggedFieldSerializer.Tag(1)
    @com.esotericsoftware.kryo.serializers.TaggedFieldSerializer.Tag(value = 1, annexed = false)
    private final String value;
    @SuppressWarnings("unused") // no-args constructor is only for de-serialization
    private StringPoolId() {
        this.value = null;
    }

    private StringPoolId(String value) {
        this.value = Objects.requireNonNull(value, "value");
    }

    /**
     * @return The value of the {@code value} attribute
     */
    @JsonProperty("value")
    @JsonValue
    @Override
    public String getValue() {
        return value;
    }

    /**
     * This instance is equal to all instances of {@code StringPoolId} that have equal attribute values.
     * @return {@code true} if {@code this} is equal to {@code another} instance
     */
    @Override
    public boolean equals(@Nullable Object another) {
        if (this == another) return true;
        return another instanceof StringPoolId
                && fieldsEqual(0, (StringPoolId) another);
    }

    private boolean fieldsEqual(int ignored, StringPoolId another) {
        return value.equals(another.value);
    }

    /**
     * Computes a hash code from attributes: {@code value}.
     * @return hashCode value
     */
    @Override
    public int hashCode() {
        int h = 5381;
        h += (h << 5) + value.hashCode();
        return h;
    }

    /**
     * Prints the immutable value {@code PoolId} with attribute values.
     * @return A string representation of the value
     */
    @Override
    public String toString() {
        return "PoolId{"
                + "value=" + value
                + "}";
    }

    /**
     * Deserialization creator for a single delegated value.
     * @param jsonValue json representation of single value
     * @return instance constructed from delegated single value
     */
    @Deprecated
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    static StringPoolId fromJson(String jsonValue) {
        return (StringPoolId) create(jsonValue);
    }

    public static PoolId create(String value) {
        return new StringPoolId(value);
    }
}
