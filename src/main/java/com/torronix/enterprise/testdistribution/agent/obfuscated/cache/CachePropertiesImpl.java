package com.torronix.enterprise.testdistribution.agent.obfuscated.cache;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;

import org.immutables.value.Generated;

/** The {@link Immutable immutable} implementation of {@link CacheProperties}. */
@SuppressWarnings({"all"})
@ParametersAreNonnullByDefault
@Generated(from = "CacheProperties", generator = "Immutables")
@SuppressFBWarnings
@CheckReturnValue
@Immutable
final class CachePropertiesImpl implements CacheProperties {
  private final int layoutVersion;

  private CachePropertiesImpl() {
    this.layoutVersion = 0;
  }

  /**
   * Construct a new immutable {@code CacheProperties} instance.
   */
  private CachePropertiesImpl(int layoutVersion) {
    this.layoutVersion = layoutVersion;
  }

  /**
   * @return The value of the {@code layoutVersion} attribute
   */
  @Override
  public int getLayoutVersion() {
    return layoutVersion;
  }

  /**
   * This instance is equal to all instances of {@code CacheProperties} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof CachePropertiesImpl
        && sameAs(0, (CachePropertiesImpl) another);
  }

  @SuppressWarnings("MethodCanBeStatic")
  private boolean sameAs(int unused, CachePropertiesImpl another) {
    return layoutVersion == another.layoutVersion;
  }

  /**
   * Computes a hash code from attributes: {@code layoutVersion}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + layoutVersion;
    return h;
  }

  /**
   * Prints the immutable value {@code CacheProperties} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "CacheProperties{"
        + "layoutVersion=" + layoutVersion
        + "}";
  }

  /**
   * Construct a new immutable {@code CacheProperties} instance.
   * @param layoutVersion The value for the {@code layoutVersion} attribute
   * @return An immutable CacheProperties instance
   */
  public static CacheProperties of(int layoutVersion) {
    return new CachePropertiesImpl(layoutVersion);
  }
}
