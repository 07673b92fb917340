package com.torronix.enterprise.testdistribution.buildenv.jvm;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.nio.file.Path;
import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;

import org.immutables.value.Generated;

/**
 * Immutable implementation of {@link JavaInstallation}.
 * <p>
 * Use the static factory method to create immutable instances:
 * {@code ImmutableJavaInstallation.create()}.
 */
@Generated(from = "JavaInstallation", generator = "Immutables")
@ParametersAreNonnullByDefault
@Immutable
@SuppressFBWarnings
final class ImmutableJavaInstallation extends JavaInstallation {
  private final Path java;

  private ImmutableJavaInstallation() {
    this.java = null;
  }

  private ImmutableJavaInstallation(Path java) {
    this.java = Objects.requireNonNull(java, "java");
  }

  /**
   * @return The value of the {@code java} attribute
   */
  @Override
  public Path getJava() {
    return java;
  }

  /**
   * This instance is equal to all instances of {@code ImmutableJavaInstallation} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableJavaInstallation
        && equalTo(0, (ImmutableJavaInstallation) another);
  }

  private boolean equalTo(int synthetic, ImmutableJavaInstallation another) {
    return java.equals(another.java);
  }

  /**
   * Computes a hash code from attributes: {@code java}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + java.hashCode();
    return h;
  }

  @Override
  public String toString() {
    return "JavaInstallation{"
        + "java=" + java
        + "}";
  }

  /**
   * Construct a new immutable {@code JavaInstallation} instance.
   * @param java The value for the {@code java} attribute
   * @return An immutable JavaInstallation instance
   */
  public static JavaInstallation create(Path java) {
    return new ImmutableJavaInstallation(java);
  }
}
