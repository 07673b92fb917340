package com.torronix.enterprise.testdistribution.agent.obfuscated.progress;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.time.Instant;
import java.util.Objects;
import java.util.function.Supplier;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;

import org.immutables.value.Generated;

@ParametersAreNonnullByDefault
@CheckReturnValue
@Generated(from = "ProgressMessage", generator = "Immutables")
@SuppressFBWarnings
@Immutable
final class ImmutableProgressMessage implements ProgressMessage {
  private final Instant instant;
  private final Supplier<String> message;

  private ImmutableProgressMessage() {
    this.instant = null;
    this.message = null;
  }

  private ImmutableProgressMessage(Instant instant, Supplier<String> message) {
    this.instant = Objects.requireNonNull(instant, "instant");
    this.message = Objects.requireNonNull(message, "message");
  }

  /**
   * @return The value of the {@code instant} attribute
   */
  @Override
  public Instant instant() {
    return instant;
  }

  /**
   * @return The value of the {@code message} attribute
   */
  @Override
  public Supplier<String> message() {
    return message;
  }

  /**
   * This instance is equal to all instances of {@code ImmutableProgressMessage} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) {
      return true;
    }
    return another instanceof ImmutableProgressMessage
        && sameValues(0, (ImmutableProgressMessage) another);
  }

  private boolean sameValues(int synthetic, ImmutableProgressMessage another) {
    return instant.equals(another.instant)
      && message.equals(another.message);
  }

  /**
   * Computes a hash code from the attribute values of this {@code ProgressMessage} object.
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + instant.hashCode();
    h += (h << 5) + message.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code ProgressMessage} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "ProgressMessage" + "{"
        + "instant=" + instant
        + ", message=" + message
        + "}";
  }

  /**
   * Construct a new immutable {@code ProgressMessage} instance.
   * @param instant The value for the {@code instant} attribute
   * @param message The value for the {@code message} attribute
   * @return An immutable ProgressMessage instance
   */
  public static ProgressMessage of(Instant instant, Supplier<String> message) {
    return new ImmutableProgressMessage(instant, message);
  }
}
