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
        from = "AgentCapability",
        generator = "Immutables")
@SuppressWarnings({"all", "fenum:all"})
@SuppressFBWarnings
@Immutable
final class StringAgentCapability extends AgentCapability {
    @TaggedFieldSerializer.Tag(1)
    @com.esotericsoftware.kryo.serializers.TaggedFieldSerializer.Tag(value = 1, annexed = false)
    private final String asString;

    @SuppressWarnings("unused") // no-args constructor is only for de-serialization
    private StringAgentCapability() {
        this.asString = null;
    }

    private StringAgentCapability(String asString) {
        this.asString = Objects.requireNonNull(asString, "asString");
    }

    /**
     * @return The value of the {@code asString} attribute
     */
    @JsonProperty("asString")
    @JsonValue
    @Override
    public String asString() {
        return this.asString;
    }

    /**
     * This instance is equal to all instances of {@code StringAgentCapability} that have equal attribute values.
     * @return {@code true} if {@code this} is equal to {@code another} instance
     */
    @Override
    public boolean equals(@Nullable Object another) {
        if (this == another) return true;
        return another instanceof StringAgentCapability && fieldsEqual(0, (StringAgentCapability) another);
    }

    private boolean fieldsEqual(int ignored, StringAgentCapability another) {
        return asString.equals(another.asString);
    }

    /**
     * Computes a hash code from attributes: {@code asString}.
     * @return hashCode value
     */
    @Override
    public int hashCode() {
        int h = 5381;
        h += (h << 5) + asString.hashCode();
        return h;
    }

    /**
     * Deserialization creator for a single delegated value.
     * @param jsonValue json representation of single value
     * @return instance constructed from delegated single value
     */
    @Deprecated
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    static StringAgentCapability fromJson(String jsonValue) {
        return (StringAgentCapability) create(jsonValue);
    }

    public static AgentCapability create(String asString) {
        return new StringAgentCapability(asString);
    }
}
