package com.torronix.enterprise.testdistribution.agent.obfuscated.messages;

import com.esotericsoftware.kryo.kryo5.serializers.TaggedFieldSerializer;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;

import org.immutables.value.Generated;

@Generated(
    from = "TestSelection",
    generator = "Immutables"
)
@ParametersAreNonnullByDefault
@SuppressFBWarnings
@Immutable
final class TestSelectionImpl implements TestSelection {

    @TaggedFieldSerializer.Tag(1)
    @com.esotericsoftware.kryo.serializers.TaggedFieldSerializer.Tag(value = 1, annexed = false)
    private final long contextHash;
    @TaggedFieldSerializer.Tag(2)
    @com.esotericsoftware.kryo.serializers.TaggedFieldSerializer.Tag(value = 2, annexed = false)
    private final Set<String> testIds;

    // Used by the serializer when reading an instance
    private TestSelectionImpl() {
        contextHash = 0L;
        testIds = null;
    }

    private TestSelectionImpl(long contextHash, Set<String> testIds) {
        this.contextHash = contextHash;
        this.testIds = createUnmodifiableSet(testIds);
    }

    @Override
    public long getContextHash() {
        return contextHash;
    }

    @Override
    public Set<String> getTestIds() {
        return testIds;
    }

    @Override
    public boolean equals(@Nullable Object another) {
        if (this == another) {
            return true;
        }
        return another instanceof TestSelectionImpl
            && equalTo(0, (TestSelectionImpl) another);
    }

    private boolean equalTo(int synthetic, TestSelectionImpl another) {
        return contextHash == another.contextHash
            && testIds.equals(another.testIds);
    }

    /**
     * @return A computed hash code from attributes: {@code contextHash}, {@code testIds}.
     */
    @Override
    public int hashCode() {
        int h = 5381;
        h += (h << 5) + Long.hashCode(contextHash);
        h += (h << 5) + testIds.hashCode();
        return h;
    }

    /**
     * Prints the immutable value {@code TestSelection}.
     * @return A string representation of the value
     */
    @Override
    public String toString() {
        return "TestSelection{"
            + "contextHash=" + contextHash
            + ", testIds=" + testIds
            + "}";
    }

    /**
     * Construct a new immutable {@code TestSelection} instance.
     * @param contextHash The value for the {@code contextHash} attribute
     * @param testIds The value for the {@code testIds} attribute
     * @return An immutable TestSelection instance
     */
    public static TestSelection of(long contextHash, Set<String> testIds) {
        return new TestSelectionImpl(contextHash, testIds);
    }

    private static <T> Set<T> createUnmodifiableSet(Set<? extends T> set) {
        switch (set.size()) {
        case 0:
            return Collections.emptySet();
        case 1:
            return Collections.singleton(Objects.requireNonNull(set.iterator().next(), "element"));
        default:
            Set<T> copy = new LinkedHashSet<>(set.size());
            for (T element : set) {
                copy.add(Objects.requireNonNull(element, "element"));
            }
            return Collections.unmodifiableSet(copy);
        }
    }

}
