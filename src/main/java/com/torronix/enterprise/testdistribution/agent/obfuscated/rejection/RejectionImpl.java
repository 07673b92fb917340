package com.torronix.enterprise.testdistribution.agent.obfuscated.rejection;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.torronix.nullability.Nullable;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Objects;

import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;

import org.immutables.value.Generated;

@ParametersAreNonnullByDefault
@Generated(from = "UserAccessKey.Rejection", generator = "Immutables")
@SuppressFBWarnings
@Immutable
final class RejectionImpl implements UserAccessKey.Rejection {
  private final String reason;
  private final @Nullable String message;

  private RejectionImpl() {
    this.reason = null;
    this.message = null;
  }

  private RejectionImpl(
      String reason,
      @Nullable String message) {
    this.reason = Objects.requireNonNull(reason, "reason");
    this.message = message;
  }

  /**
   * @return The value of the {@code reason} attribute
   */
  @Override
  @JsonProperty("reason")
  public String getReason() {
    return reason;
  }

  /**
   * @return The value of the {@code message} attribute
   */
  @Override
  @JsonProperty("message")
  public @Nullable String getMessage() {
    return message;
  }

  /**
   * This instance is equal to all instances of {@code RejectionImpl} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@javax.annotation.Nullable Object another) {
    if (this == another) return true;
    return another instanceof RejectionImpl
        && equalTo(0, (RejectionImpl) another);
  }

  private boolean equalTo(int unused, RejectionImpl another) {
    return reason.equals(another.reason)
        && Objects.equals(message, another.message);
  }

  /**
   * Computes a hash code from attributes: {@code reason}, {@code message}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + reason.hashCode();
    h += (h << 5) + Objects.hashCode(message);
    return h;
  }

  /**
   * Prints the immutable value {@code Rejection} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "Rejection{"
        + "reason=" + reason
        + ", message=" + message
        + "}";
  }

  @Deprecated
  @JsonDeserialize
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  @Generated(from = "UserAccessKey.Rejection", generator = "Immutables")
  static final class RejectionJson implements UserAccessKey.Rejection {
    @javax.annotation.Nullable String reason;
    @javax.annotation.Nullable String message;
    @JsonProperty("reason")
    public void setReason(String reason) {
      this.reason = reason;
    }
    @JsonProperty("message")
    public void setMessage(@Nullable String message) {
      this.message = message;
    }

    @Override
    public String getReason() { throw new UnsupportedOperationException(); }
    @Override
    public String getMessage() { throw new UnsupportedOperationException(); }
  }

  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static RejectionImpl fromJson(RejectionJson json) {
    return (RejectionImpl) RejectionImpl.create(json.reason, json.message);
  }

  /**
   * Creates an immutable instance of {@link UserAccessKey.Rejection Rejection}.
   * @param reason The value for the {@code reason} attribute
   * @param message The value for the {@code message} attribute
   * @return An immutable Rejection instance
   */
  public static UserAccessKey.Rejection create(String reason, @Nullable String message) {
    return new com.torronix.enterprise.testdistribution.agent.obfuscated.rejection.RejectionImpl(reason, message);
  }
}
