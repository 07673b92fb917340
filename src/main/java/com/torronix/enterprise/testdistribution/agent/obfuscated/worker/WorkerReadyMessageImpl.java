package com.torronix.enterprise.testdistribution.agent.obfuscated.worker;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

import org.immutables.value.Generated;

@ParametersAreNonnullByDefault
@Generated(from = "WorkerReadyMessage", generator = "Immutables")
@SuppressFBWarnings
@Immutable
final class WorkerReadyMessageImpl implements WorkerReadyMessage {

  private WorkerReadyMessageImpl() {}

  /**
   * This instance is equal to all instances of {@code WorkerReadyMessageImpl}, as it has no attributes.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof WorkerReadyMessageImpl
        && equalTo(0, (WorkerReadyMessageImpl) another);
  }

  private boolean equalTo(int unused, WorkerReadyMessageImpl another) {
    return true;
  }

  /**
   * Returns a constant hash code, as there are no attributes.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    return -314463493;
  }

  /**
   * Prints the immutable value {@code WorkerReadyMessage}.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "WorkerReadyMessage{}";
  }

  private static final WorkerReadyMessageImpl INSTANCE = validate(new WorkerReadyMessageImpl());

  /**
   * Returns a singleton immutable instance of {@link WorkerReadyMessage WorkerReadyMessage}.
   * @return A singleton immutable WorkerReadyMessage instance
   */
  public static WorkerReadyMessage of() {
    return INSTANCE;
  }

  private static WorkerReadyMessageImpl validate(WorkerReadyMessageImpl instance) {
    return INSTANCE != null && INSTANCE.equalTo(0, instance) ? INSTANCE : instance;
  }

  /**
   * Creates an immutable copy of a {@link WorkerReadyMessage} value.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable WorkerReadyMessage instance
   */
  public static WorkerReadyMessage copyOf(WorkerReadyMessage instance) {
    if (instance instanceof WorkerReadyMessageImpl) {
      return (WorkerReadyMessageImpl) instance;
    }
    return com.torronix.enterprise.testdistribution.agent.obfuscated.worker.WorkerReadyMessageImpl.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link WorkerReadyMessage WorkerReadyMessage}.
   * <pre>
   * WorkerReadyMessageImpl.builder()
   *    .build();
   * </pre>
   * @return A new WorkerReadyMessage builder
   */
  public static com.torronix.enterprise.testdistribution.agent.obfuscated.worker.WorkerReadyMessageImpl.Builder builder() {
    return new com.torronix.enterprise.testdistribution.agent.obfuscated.worker.WorkerReadyMessageImpl.Builder();
  }

  /**
   * Builds instances of type {@link WorkerReadyMessage WorkerReadyMessage}.
   * Invoke the {@link #build()} method to obtain the immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "WorkerReadyMessage", generator = "Immutables")
  @NotThreadSafe
  public static final class Builder {

    private Builder() {
    }

    /**
     * Accepts a non-null {@code WorkerReadyMessage} instance; there are no attribute values to copy.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(WorkerReadyMessage instance) {
      Objects.requireNonNull(instance, "instance");
      return this;
    }

    /**
     * Builds a new {@link WorkerReadyMessage WorkerReadyMessage}.
     * @return An immutable instance of WorkerReadyMessage
     */
    public WorkerReadyMessage build() {
      return com.torronix.enterprise.testdistribution.agent.obfuscated.worker.WorkerReadyMessageImpl.of();
    }
  }
}
