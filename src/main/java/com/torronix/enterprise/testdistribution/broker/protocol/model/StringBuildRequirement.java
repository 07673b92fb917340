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
        from = "BuildRequirement",
        generator = "Immutables")
@SuppressWarnings({"all", "fenum:all"})
@SuppressFBWarnings
@Immutable
final class StringBuildRequirement extends BuildRequirement {
    @TaggedFieldSerializer.Tag(1)
    @com.esotericsoftware.kryo.serializers.TaggedFieldSerializer.Tag(value = 1, annexed = false)
    private final String asString;

    @SuppressWarnings("unused") // no-args constructor is only for de-serialization
    private StringBuildRequirement() {
        this.asString = null;
    }

    private StringBuildRequirement(String asString) {
        this.asString = Objects.requireNonNull(asString, "asString");
    }

    @Override
    @JsonProperty("asString")
    @JsonValue
    public String asString() {
        return this.asString;
    }

    /**
     * This instance is equal to all instances of {@code StringBuildRequirement} that have equal attribute values.
     * @return {@code true} if {@code this} is equal to {@code another} instance
     */
    @Override
    public boolean equals(@Nullable Object another) {
        if (this == another) return true;
        return another instanceof StringBuildRequirement && fieldsEqual(0, (StringBuildRequirement) another);
    }

    private boolean fieldsEqual(int ignored, StringBuildRequirement another) {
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
    static StringBuildRequirement fromJson(String jsonValue) {
        return (StringBuildRequirement) create(jsonValue);
    }

    public static BuildRequirement create(String asString) {
        return new StringBuildRequirement(asString);
    }
}
