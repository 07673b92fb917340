package com.torronix.enterprise.testdistribution.agent.obfuscated.messages;

import com.esotericsoftware.kryo.kryo5.serializers.TaggedFieldSerializer;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;

import org.immutables.value.Generated;

@Generated(from = "ObservedExecutionTimeMessage", generator = "Immutables")
@ParametersAreNonnullByDefault
@SuppressFBWarnings
@Immutable
final class ObservedExecutionTimeMessage implements TestTiming {
  @TaggedFieldSerializer.Tag(1)
  @com.esotericsoftware.kryo.serializers.TaggedFieldSerializer.Tag(value = 1, annexed = false)
  private final long contextHash;
  @TaggedFieldSerializer.Tag(2)
  @com.esotericsoftware.kryo.serializers.TaggedFieldSerializer.Tag(value = 2, annexed = false)
  private final String testId;
  @TaggedFieldSerializer.Tag(3)
  @com.esotericsoftware.kryo.serializers.TaggedFieldSerializer.Tag(value = 3, annexed = false)
  private final long durationMillis;

  private ObservedExecutionTimeMessage() {
    this.contextHash = 0L;
    this.testId = null;
    this.durationMillis = 0L;
  }

  private ObservedExecutionTimeMessage(
      long contextHash,
      String testId,
      long durationMillis) {
    this.contextHash = contextHash;
    this.testId = Objects.requireNonNull(testId, "testId");
    this.durationMillis = durationMillis;
  }

  @Override
  public long getContextHash() {
    return contextHash;
  }

  @Override
  public String getTestId() {
    return testId;
  }

  @Override
  public long getDurationMillis() {
    return durationMillis;
  }

  /**
   * This instance is equal to all instances of {@code ObservedExecutionTimeMessage} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ObservedExecutionTimeMessage
        && equalTo(0, (ObservedExecutionTimeMessage) another);
  }

  private boolean equalTo(int synthetic, ObservedExecutionTimeMessage another) {
    return contextHash == another.contextHash
        && testId.equals(another.testId)
        && durationMillis == another.durationMillis;
  }

  /**
   * Computes a hash code from attributes: {@code contextHash}, {@code testId}, {@code durationMillis}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + Long.hashCode(contextHash);
    h += (h << 5) + testId.hashCode();
    h += (h << 5) + Long.hashCode(durationMillis);
    return h;
  }

  /**
   * Prints the immutable value {@code ObservedExecutionTimeMessage} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "ObservedExecutionTimeMessage{"
        + "contextHash=" + contextHash
        + ", testId=" + testId
        + ", durationMillis=" + durationMillis
        + "}";
  }

  /**
   * Constructs a new immutable instance from the given attribute values.
   * @return An immutable TestTiming instance
   */
  public static TestTiming of(long contextHash, String testId, long durationMillis) {
    return new ObservedExecutionTimeMessage(contextHash, testId, durationMillis);
  }
}
