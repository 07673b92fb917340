package com.torronix.enterprise.testdistribution.agent.obfuscated.config;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.time.Duration;
import java.util.Objects;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;

import org.immutables.value.Generated;

/**
 * Immutable implementation of {@link ReporterConfig}.
 * <p>
 * Use the static factory method to create immutable instances:
 * {@code ImmutableReporterConfig.of()}.
 */
@Generated(from = "ProgressReporterConfig", generator = "Immutables")
@ParametersAreNonnullByDefault
@CheckReturnValue
@SuppressFBWarnings
@Immutable
final class ImmutableReporterConfig implements ReporterConfig {
  private final Duration initialDelay;
  private final Duration period;

  private ImmutableReporterConfig() {
    this.initialDelay = null;
    this.period = null;
  }

  private ImmutableReporterConfig(Duration initialDelay, Duration period) {
    this.initialDelay = Objects.requireNonNull(initialDelay, "initialDelay");
    this.period = Objects.requireNonNull(period, "period");
  }

  /**
   * @return The value of the {@code initialDelay} attribute
   */
  @Override
  public Duration initialDelay() {
    return initialDelay;
  }

  /**
   * @return The value of the {@code period} attribute
   */
  @Override
  public Duration period() {
    return period;
  }

  /**
   * This instance is equal to all instances of {@code ImmutableReporterConfig} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableReporterConfig
        && equalTo(0, (ImmutableReporterConfig) another);
  }

  private boolean equalTo(int synthetic, ImmutableReporterConfig another) {
    return initialDelay.equals(another.initialDelay)
        && period.equals(another.period);
  }

  /**
   * Computes a hash code from attributes: {@code initialDelay}, {@code period}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + initialDelay.hashCode();
    h += (h << 5) + period.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code ProgressReporterConfig} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "ProgressReporterConfig{"
        + "initialDelay=" + initialDelay
        + ", period=" + period
        + "}";
  }

  /**
   * Construct a new immutable {@code ReporterConfig} instance.
   * @param initialDelay The value for the {@code initialDelay} attribute
   * @param period The value for the {@code period} attribute
   * @return An immutable ReporterConfig instance
   */
  public static ReporterConfig of(Duration initialDelay, Duration period) {
    return new ImmutableReporterConfig(initialDelay, period);
  }
}
