package com.torronix.enterprise.testdistribution.agent.obfuscated.messages2;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

import org.immutables.value.Generated;

@ParametersAreNonnullByDefault
@Generated(from = "AgentIdleMessage", generator = "Immutables")
@SuppressFBWarnings
@Immutable
final class AgentIdleMessageImpl implements AgentIdleMessage {

    private AgentIdleMessageImpl() {
    }

    @Override
    public boolean equals(@Nullable Object another) {
        if (this == another) return true;
        return another instanceof AgentIdleMessageImpl
                && equalTo(0, (AgentIdleMessageImpl) another);
    }

    private boolean equalTo(int synthetic, AgentIdleMessageImpl another) {
        return true;
    }

    @Override
    public int hashCode() {
        return -1569489534;
    }

    @Override
    public String toString() {
        return "AgentIdleMessage{}";
    }

    private static final AgentIdleMessageImpl INSTANCE = validate(new AgentIdleMessageImpl());

    public static AgentIdleMessage of() {
        return INSTANCE;
    }

    private static AgentIdleMessageImpl validate(AgentIdleMessageImpl instance) {
        return INSTANCE != null && INSTANCE.equalTo(0, instance) ? INSTANCE : instance;
    }

    public static AgentIdleMessage copyOf(AgentIdleMessage instance) {
        if (instance instanceof AgentIdleMessageImpl) {
            return instance;
        }
        return AgentIdleMessageImpl.builder()
                .from(instance)
                .build();
    }

    public static AgentIdleMessageImpl.Builder builder() {
        return new AgentIdleMessageImpl.Builder();
    }

    @Generated(from = "AgentIdleMessage", generator = "Immutables")
    @NotThreadSafe
    public static final class Builder {

        private Builder() {
        }

        public final Builder from(AgentIdleMessage instance) {
            Objects.requireNonNull(instance, "instance");
            return this;
        }

        public AgentIdleMessage build() {
            return AgentIdleMessageImpl.of();
        }
    }

}
