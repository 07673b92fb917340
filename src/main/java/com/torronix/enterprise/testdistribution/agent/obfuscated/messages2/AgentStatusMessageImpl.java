package com.torronix.enterprise.testdistribution.agent.obfuscated.messages2;

import com.esotericsoftware.kryo.kryo5.serializers.TaggedFieldSerializer;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.time.Instant;
import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;

import org.immutables.value.Generated;

@ParametersAreNonnullByDefault
@Generated(from = "AgentStatusMessage", generator = "Immutables")
@SuppressFBWarnings
@Immutable
final class AgentStatusMessageImpl implements AgentStatusMessage {
    @TaggedFieldSerializer.Tag(1) @com.esotericsoftware.kryo.serializers.TaggedFieldSerializer.Tag(value = 1, annexed = false)
    private final Instant instant;
    @TaggedFieldSerializer.Tag(2) @com.esotericsoftware.kryo.serializers.TaggedFieldSerializer.Tag(value = 2, annexed = false)
    private final String message;

    private AgentStatusMessageImpl() {
        this.instant = null;
        this.message = null;
    }

    private AgentStatusMessageImpl(Instant instant, String message) {
        this.instant = Objects.requireNonNull(instant, "instant");
        this.message = Objects.requireNonNull(message, "message");
    }

    @Override
    public Instant getInstant() {
        return instant;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public boolean equals(@Nullable Object another) {
        if (this == another) return true;
        return another instanceof AgentStatusMessageImpl
                && equalTo(0, (AgentStatusMessageImpl) another);
    }

    private boolean equalTo(int synthetic, AgentStatusMessageImpl another) {
        return instant.equals(another.instant)
                && message.equals(another.message);
    }

    @Override
    public int hashCode() {
        int h = 5381;
        h += (h << 5) + instant.hashCode();
        h += (h << 5) + message.hashCode();
        return h;
    }

    @Override
    public String toString() {
        return "AgentStatusMessage{"
                + "instant=" + instant
                + ", message=" + message
                + "}";
    }

    public static AgentStatusMessage of(Instant instant, String message) {
        return new AgentStatusMessageImpl(instant, message);
    }

}
