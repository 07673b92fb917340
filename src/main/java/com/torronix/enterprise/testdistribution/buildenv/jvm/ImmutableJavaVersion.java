package com.torronix.enterprise.testdistribution.buildenv.jvm;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;

import org.immutables.value.Generated;

/**
 * Immutable implementation of {@link JavaVersion}.
 * <p>
 * Use the static factory method to create immutable instances:
 * {@code ImmutableJavaVersion.create()}.
 */
@Generated(from = "JavaVersion", generator = "Immutables")
@ParametersAreNonnullByDefault
@Immutable
@SuppressFBWarnings
final class ImmutableJavaVersion extends JavaVersion {
  private final int majorVersion;

  private ImmutableJavaVersion() {
    this.majorVersion = 0;
  }

  private ImmutableJavaVersion(int majorVersion) {
    this.majorVersion = majorVersion;
  }

  /**
   * @return The value of the {@code majorVersion} attribute
   */
  @Override
  public int getMajorVersion() {
    return majorVersion;
  }

  /**
   * This instance is equal to all instances of {@code ImmutableJavaVersion} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableJavaVersion
        && equalTo(0, (ImmutableJavaVersion) another);
  }

  private boolean equalTo(int synthetic, ImmutableJavaVersion another) {
    return majorVersion == another.majorVersion;
  }

  /**
   * Computes a hash code from attributes: {@code majorVersion}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + majorVersion;
    return h;
  }

  /**
   * Construct a new immutable {@code JavaVersion} instance.
   * @param majorVersion The value for the {@code majorVersion} attribute
   * @return An immutable JavaVersion instance
   */
  public static JavaVersion create(int majorVersion) {
    return new ImmutableJavaVersion(majorVersion);
  }
}
