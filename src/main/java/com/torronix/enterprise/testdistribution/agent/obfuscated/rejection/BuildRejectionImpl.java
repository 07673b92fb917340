package com.torronix.enterprise.testdistribution.agent.obfuscated.rejection;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;

import org.immutables.value.Generated;

@ParametersAreNonnullByDefault
@Generated(from = "BuildRejection", generator = "Immutables")
@SuppressFBWarnings
@Immutable
final class BuildRejectionImpl implements BuildRejection {
  private final String message;

  private BuildRejectionImpl() {
    this.message = null;
  }

  private BuildRejectionImpl(String message) {
    this.message = Objects.requireNonNull(message, "message");
  }

  /**
   * @return The value of the {@code message} attribute
   */
  @Override
  @JsonProperty("message")
  public String getMessage() {
    return message;
  }

  /**
   * This instance is equal to all instances of {@code BuildRejectionImpl} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof BuildRejectionImpl
        && equalTo(0, (BuildRejectionImpl) another);
  }

  private boolean equalTo(int unused, BuildRejectionImpl another) {
    return message.equals(another.message);
  }

  /**
   * Computes a hash code from attributes: {@code message}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + message.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code BuildRejection} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "BuildRejection{"
        + "message=" + message
        + "}";
  }

  @Deprecated
  @JsonDeserialize
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  @Generated(from = "BuildRejection", generator = "Immutables")
  static final class BuildRejectionJson implements BuildRejection {
    @Nullable String message;
    @JsonProperty("message")
    public void setMessage(String message) {
      this.message = message;
    }

    @Override
    public String getMessage() { throw new UnsupportedOperationException(); }
  }

  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static BuildRejectionImpl fromJson(BuildRejectionJson json) {
    return (BuildRejectionImpl) BuildRejectionImpl.of(json.message);
  }

  /**
   * Creates an immutable instance of {@link BuildRejection BuildRejection}.
   * @param message The value for the {@code message} attribute
   * @return An immutable BuildRejection instance
   */
  public static BuildRejection of(String message) {
    return new com.torronix.enterprise.testdistribution.agent.obfuscated.rejection.BuildRejectionImpl(message);
  }
}
