package com.torronix.enterprise.testdistribution.agent.obfuscated.messages;

import com.esotericsoftware.kryo.kryo5.serializers.TaggedFieldSerializer;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;

import org.immutables.value.Generated;

@Generated(
    from = "TestDurations",
    generator = "Immutables"
)
@ParametersAreNonnullByDefault
@SuppressFBWarnings
@Immutable
final class TestDurationsImpl implements TestDurations {

    @TaggedFieldSerializer.Tag(1)
    @com.esotericsoftware.kryo.serializers.TaggedFieldSerializer.Tag(value = 1, annexed = false)
    private final long contextHash;
    @TaggedFieldSerializer.Tag(2)
    @com.esotericsoftware.kryo.serializers.TaggedFieldSerializer.Tag(value = 2, annexed = false)
    private final Map<String, Long> durationMillisByTestId;

    // Used by the serializer when reading an instance
    private TestDurationsImpl() {
        contextHash = 0L;
        durationMillisByTestId = null;
    }

    private TestDurationsImpl(long contextHash, Map<String, Long> durationMillisByTestId) {
        this.contextHash = contextHash;
        this.durationMillisByTestId = createUnmodifiableMap(durationMillisByTestId);
    }

    @Override
    public long getContextHash() {
        return contextHash;
    }

    @Override
    public Map<String, Long> getDurationMillisByTestId() {
        return durationMillisByTestId;
    }

    @Override
    public boolean equals(@Nullable Object another) {
        if (this == another) {
            return true;
        }
        return another instanceof TestDurationsImpl
            && equalTo(0, (TestDurationsImpl) another);
    }

    private boolean equalTo(int synthetic, TestDurationsImpl another) {
        return contextHash == another.contextHash
            && durationMillisByTestId.equals(another.durationMillisByTestId);
    }

    /**
     * @return A computed hash code from attributes: {@code contextHash}, {@code durationMillisByTestId}.
     */
    @Override
    public int hashCode() {
        int h = 5381;
        h += (h << 5) + Long.hashCode(contextHash);
        h += (h << 5) + durationMillisByTestId.hashCode();
        return h;
    }

    /**
     * Prints the immutable value {@code TestDurations}.
     * @return A string representation of the value
     */
    @Override
    public String toString() {
        return "TestDurations{"
            + "contextHash=" + contextHash
            + ", durationMillisByTestId=" + durationMillisByTestId
            + "}";
    }

    /**
     * Construct a new immutable {@code TestDurations} instance.
     * @param contextHash The value for the {@code contextHash} attribute
     * @param durationMillisByTestId The value for the {@code durationMillisByTestId} attribute
     * @return An immutable TestDurations instance
     */
    public static TestDurations of(long contextHash, Map<String, Long> durationMillisByTestId) {
        return new TestDurationsImpl(contextHash, durationMillisByTestId);
    }

    private static <K, V> Map<K, V> createUnmodifiableMap(Map<? extends K, ? extends V> map) {
        switch (map.size()) {
        case 0:
            return Collections.emptyMap();
        case 1: {
            Map.Entry<? extends K, ? extends V> e = map.entrySet().iterator().next();
            return Collections.singletonMap(
                Objects.requireNonNull(e.getKey(), "durationMillisByTestId key"),
                Objects.requireNonNull(e.getValue(), "durationMillisByTestId value"));
        }
        default: {
            Map<K, V> linkedMap = new LinkedHashMap<>(map.size());
            for (Map.Entry<? extends K, ? extends V> e : map.entrySet()) {
                linkedMap.put(
                    Objects.requireNonNull(e.getKey(), "durationMillisByTestId key"),
                    Objects.requireNonNull(e.getValue(), "durationMillisByTestId value"));
            }
            return Collections.unmodifiableMap(linkedMap);
        }
        }
    }

}
