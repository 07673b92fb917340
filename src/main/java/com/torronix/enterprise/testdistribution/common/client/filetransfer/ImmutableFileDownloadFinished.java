package com.torronix.enterprise.testdistribution.common.client.filetransfer;

import com.torronix.nullability.Nullable;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.time.Instant;
import java.util.Objects;

import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;

import org.immutables.value.Generated;

/**
 * Immutable implementation of {@link DownloadFinished}.
 * <p>
 * Use the static factory method to create immutable instances:
 * {@code ImmutableFileDownloadFinished.create()}.
 */
@Generated(from = "FileDownloadFinished", generator = "Immutables")
@ParametersAreNonnullByDefault
@Immutable
@SuppressFBWarnings
final class ImmutableFileDownloadFinished implements DownloadFinished {
  private final Instant instant;
  private final FileTransferRequest request;
  private final @Nullable Throwable failure;

  private ImmutableFileDownloadFinished() {
    this.instant = null;
    this.request = null;
    this.failure = null;
  }

  private ImmutableFileDownloadFinished(Instant instant, FileTransferRequest request, @Nullable Throwable failure) {
    this.instant = Objects.requireNonNull(instant, "instant");
    this.request = Objects.requireNonNull(request, "request");
    this.failure = failure;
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
   * @return The value of the {@code failure} attribute
   */
  @Override
  public @Nullable Throwable getFailure() {
    return failure;
  }

  /**
   * This instance is equal to all instances of {@code ImmutableFileDownloadFinished} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@javax.annotation.Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableFileDownloadFinished
        && equalTo(0, (ImmutableFileDownloadFinished) another);
  }

  private boolean equalTo(int synthetic, ImmutableFileDownloadFinished another) {
    return instant.equals(another.instant)
        && request.equals(another.request)
        && Objects.equals(failure, another.failure);
  }

  /**
   * Computes a hash code from attributes: {@code instant}, {@code request}, {@code failure}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + instant.hashCode();
    h += (h << 5) + request.hashCode();
    h += (h << 5) + Objects.hashCode(failure);
    return h;
  }

  @Override
  public String toString() {
    return "FileDownloadFinished{"
        + "instant=" + instant
        + ", request=" + request
        + ", failure=" + failure
        + "}";
  }

  /**
   * Construct a new immutable {@code FileDownloadFinished} instance.
   * @param instant The value for the {@code instant} attribute
   * @param request The value for the {@code request} attribute
   * @param failure The value for the {@code failure} attribute
   * @return An immutable FileDownloadFinished instance
   */
  public static DownloadFinished create(Instant instant, FileTransferRequest request, @Nullable Throwable failure) {
    return new ImmutableFileDownloadFinished(instant, request, failure);
  }
}
