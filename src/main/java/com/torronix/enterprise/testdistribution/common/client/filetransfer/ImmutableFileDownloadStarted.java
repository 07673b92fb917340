package com.torronix.enterprise.testdistribution.common.client.filetransfer;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.time.Instant;
import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;

import org.immutables.value.Generated;

/**
 * Immutable implementation of {@link DownloadStarted}.
 * <p>
 * Use the static factory method to create immutable instances:
 * {@code ImmutableFileDownloadStarted.create()}.
 */
@Generated(from = "FileDownloadStarted", generator = "Immutables")
@ParametersAreNonnullByDefault
@Immutable
@SuppressFBWarnings
final class ImmutableFileDownloadStarted implements DownloadStarted {
  private final Instant instant;
  private final FileTransferRequest request;

  private ImmutableFileDownloadStarted() {
    this.instant = null;
    this.request = null;
  }

  private ImmutableFileDownloadStarted(Instant instant, FileTransferRequest request) {
    this.instant = Objects.requireNonNull(instant, "instant");
    this.request = Objects.requireNonNull(request, "request");
  }

  /**
   * @return The value of the {@code instant} attribute
   */
  @Override
  public Instant getInstant() {
    return instant;
  }

  /**
   * @return The value of the {@code request} attribute
   */
  @Override
  public FileTransferRequest getRequest() {
    return request;
  }

  /**
   * This instance is equal to all instances of {@code ImmutableFileDownloadStarted} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableFileDownloadStarted
        && equalTo(0, (ImmutableFileDownloadStarted) another);
  }

  private boolean equalTo(int synthetic, ImmutableFileDownloadStarted another) {
    return instant.equals(another.instant)
        && request.equals(another.request);
  }

  /**
   * Computes a hash code from attributes: {@code instant}, {@code request}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + instant.hashCode();
    h += (h << 5) + request.hashCode();
    return h;
  }

  @Override
  public String toString() {
    return "FileDownloadStarted{"
        + "instant=" + instant
        + ", request=" + request
        + "}";
  }

  /**
   * Construct a new immutable {@code FileDownloadStarted} instance.
   * @param instant The value for the {@code instant} attribute
   * @param request The value for the {@code request} attribute
   * @return An immutable FileDownloadStarted instance
   */
  public static DownloadStarted create(Instant instant, FileTransferRequest request) {
    return new ImmutableFileDownloadStarted(instant, request);
  }
}
