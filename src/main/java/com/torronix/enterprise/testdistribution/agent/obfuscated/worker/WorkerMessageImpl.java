package com.torronix.enterprise.testdistribution.agent.obfuscated.worker;

import com.torronix.enterprise.testdistribution.agent.obfuscated.protocol.Envelope;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;

import org.immutables.value.Generated;

@ParametersAreNonnullByDefault
@Generated(from = "WorkerMessage", generator = "Immutables")
@SuppressFBWarnings
@Immutable
final class WorkerMessageImpl implements WorkerMessage {
  @com.esotericsoftware.kryo.kryo5.serializers.TaggedFieldSerializer.Tag(1)
  @com.esotericsoftware.kryo.serializers.TaggedFieldSerializer.Tag(value = 1, annexed = false)
  private final Envelope payload;

  private WorkerMessageImpl() {
    this.payload = null;
  }

  private WorkerMessageImpl(Envelope payload) {
    this.payload = Objects.requireNonNull(payload, "payload");
  }

  /**
   * @return The value of the {@code payload} attribute
   */
  @Override
  public Envelope getPayload() {
    return payload;
  }

  /**
   * This instance is equal to all instances of {@code WorkerMessageImpl} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof WorkerMessageImpl
        && equalTo(0, (WorkerMessageImpl) another);
  }

  private boolean equalTo(int unused, WorkerMessageImpl another) {
    return payload.equals(another.payload);
  }

  /**
   * Computes a hash code from attributes: {@code payload}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + payload.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code WorkerMessage} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "WorkerMessage{"
        + "payload=" + payload
        + "}";
  }

  /**
   * Creates an immutable instance of {@link WorkerMessage WorkerMessage}.
   * @param payload The value for the {@code payload} attribute
   * @return An immutable WorkerMessage instance
   */
  public static WorkerMessage of(Envelope payload) {
    return new com.torronix.enterprise.testdistribution.agent.obfuscated.worker.WorkerMessageImpl(payload);
  }
}
