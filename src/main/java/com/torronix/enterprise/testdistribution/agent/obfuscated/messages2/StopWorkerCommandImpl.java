package com.torronix.enterprise.testdistribution.agent.obfuscated.messages2;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

import org.immutables.value.Generated;

@ParametersAreNonnullByDefault
@Generated(from = "StopWorkerCommand", generator = "Immutables")
@SuppressFBWarnings
@Immutable
final class StopWorkerCommandImpl implements StopWorkerCommand {

    private StopWorkerCommandImpl() {
    }

    @Override
    public boolean equals(@Nullable Object another) {
        if (this == another) return true;
        return another instanceof StopWorkerCommandImpl
                && equalTo(0, (StopWorkerCommandImpl) another);
    }

    private boolean equalTo(int synthetic, StopWorkerCommandImpl another) {
        return true;
    }

    @Override
    public int hashCode() {
        return 1480063925;
    }

    @Override
    public String toString() {
        return "StopWorkerCommand{}";
    }

    private static final StopWorkerCommandImpl INSTANCE = validate(new StopWorkerCommandImpl());

    public static StopWorkerCommand of() {
        return INSTANCE;
    }

    private static StopWorkerCommandImpl validate(StopWorkerCommandImpl instance) {
        return INSTANCE != null && INSTANCE.equalTo(0, instance) ? INSTANCE : instance;
    }

    public static StopWorkerCommand copyOf(StopWorkerCommand instance) {
        if (instance instanceof StopWorkerCommandImpl) {
            return instance;
        }
        return StopWorkerCommandImpl.builder()
                .from(instance)
                .build();
    }

    public static StopWorkerCommandImpl.Builder builder() {
        return new StopWorkerCommandImpl.Builder();
    }

    @Generated(from = "StopWorkerCommand", generator = "Immutables")
    @NotThreadSafe
    public static final class Builder {

        private Builder() {
        }

        public final Builder from(StopWorkerCommand instance) {
            Objects.requireNonNull(instance, "instance");
            return this;
        }

        public StopWorkerCommand build() {
            return StopWorkerCommandImpl.of();
        }
    }

}
