package com.torronix.enterprise.testdistribution.agent.obfuscated.cache;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.nio.file.Path;
import java.time.Duration;
import java.util.Objects;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;

import org.immutables.value.Generated;

/** The {@link Immutable immutable} implementation of {@link LocalFileCacheConfig}. */
@SuppressWarnings({"all"})
@ParametersAreNonnullByDefault
@Generated(from = "LocalFileCacheConfig", generator = "Immutables")
@SuppressFBWarnings
@CheckReturnValue
@Immutable
final class LocalFileCacheConfigImpl implements LocalFileCacheConfig {
  private final Path cacheDir;
  private final boolean cleanupEnabled;
  private final Duration cleanupInterval;
  private final Duration retentionPeriod;

  private LocalFileCacheConfigImpl() {
    this.cacheDir = null;
    this.cleanupEnabled = false;
    this.cleanupInterval = null;
    this.retentionPeriod = null;
  }

  private LocalFileCacheConfigImpl(
      Path cacheDir,
      boolean isCleanupEnabled,
      Duration cleanupInterval,
      Duration retentionPeriod) {
    this.cacheDir = Objects.requireNonNull(cacheDir, "cacheDir");
    this.cleanupEnabled = isCleanupEnabled;
    this.cleanupInterval = Objects.requireNonNull(cleanupInterval, "cleanupInterval");
    this.retentionPeriod = Objects.requireNonNull(retentionPeriod, "retentionPeriod");
  }

  /**
   * @return The value of the {@code cacheDir} attribute
   */
  @Override
  public Path getCacheDir() {
    return cacheDir;
  }

  /**
   * @return The value of the {@code isCleanupEnabled} attribute
   */
  @Override
  public boolean getCleanupEnabled() {
    return cleanupEnabled;
  }

  /**
   * @return The value of the {@code cleanupInterval} attribute
   */
  @Override
  public Duration getCleanupInterval() {
    return cleanupInterval;
  }

  /**
   * @return The value of the {@code retentionPeriod} attribute
   */
  @Override
  public Duration getRetentionPeriod() {
    return retentionPeriod;
  }

  /**
   * This instance is equal to all instances of {@code LocalFileCacheConfig} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof LocalFileCacheConfigImpl
        && sameAs(0, (LocalFileCacheConfigImpl) another);
  }

  private boolean sameAs(int unused, LocalFileCacheConfigImpl another) {
    return cacheDir.equals(another.cacheDir)
        && cleanupEnabled == another.cleanupEnabled
        && cleanupInterval.equals(another.cleanupInterval)
        && retentionPeriod.equals(another.retentionPeriod);
  }

  /**
   * Computes a hash code from attributes: {@code cacheDir}, {@code isCleanupEnabled}, {@code cleanupInterval}, {@code retentionPeriod}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + cacheDir.hashCode();
    h += (h << 5) + Boolean.hashCode(cleanupEnabled);
    h += (h << 5) + cleanupInterval.hashCode();
    h += (h << 5) + retentionPeriod.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code LocalFileCacheConfig} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "LocalFileCacheConfig{"
        + "cacheDir=" + cacheDir
        + ", isCleanupEnabled=" + cleanupEnabled
        + ", cleanupInterval=" + cleanupInterval
        + ", retentionPeriod=" + retentionPeriod
        + "}";
  }

  /**
   * Construct a new immutable {@code LocalFileCacheConfig} instance.
   * @param cacheDir The value for the {@code cacheDir} attribute
   * @param isCleanupEnabled The value for the {@code isCleanupEnabled} attribute
   * @param cleanupInterval The value for the {@code cleanupInterval} attribute
   * @param retentionPeriod The value for the {@code retentionPeriod} attribute
   * @return An immutable LocalFileCacheConfig instance
   */
  public static LocalFileCacheConfig of(
      Path cacheDir,
      boolean isCleanupEnabled,
      Duration cleanupInterval,
      Duration retentionPeriod) {
    return new LocalFileCacheConfigImpl(
        cacheDir,
        isCleanupEnabled,
        cleanupInterval,
        retentionPeriod);
  }
}
