package com.torronix.enterprise.testdistribution.common.client.filetransfer;

import com.torronix.nullability.Nullable;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.time.Instant;
import java.util.Objects;

import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;

import org.immutables.value.Generated;

/**
 * Immutable implementation of {@link DownloadProgressed}.
 * <p>
 * Use the static factory method to create immutable instances:
 * {@code ImmutableFileDownloadProgressed.create()}.
 */
@Generated(from = "FileDownloadProgressed", generator = "Immutables")
@ParametersAreNonnullByDefault
@Immutable
@SuppressFBWarnings
final class ImmutableFileDownloadProgressed implements DownloadProgressed {
  private final Instant instant;
  private final FileTransferRequest request;
  private final long transferredBytes;
  private final @Nullable Long totalBytes;

  private ImmutableFileDownloadProgressed() {
    this.instant = null;
    this.request = null;
    this.transferredBytes = 0L;
    this.totalBytes = null;
  }

  private ImmutableFileDownloadProgressed(
      Instant instant,
      FileTransferRequest request,
      long transferredBytes,
      @Nullable Long totalBytes) {
    this.instant = Objects.requireNonNull(instant, "instant");
    this.request = Objects.requireNonNull(request, "request");
    this.transferredBytes = transferredBytes;
    this.totalBytes = totalBytes;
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
   * @return The value of the {@code transferredBytes} attribute
   */
  @Override
  public long getTransferredBytes() {
    return transferredBytes;
  }

  /**
   * @return The value of the {@code totalBytes} attribute
   */
  @Override
  public @Nullable Long getTotalBytes() {
    return totalBytes;
  }

  /**
   * This instance is equal to all instances of {@code ImmutableFileDownloadProgressed} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@javax.annotation.Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableFileDownloadProgressed
        && equalTo(0, (ImmutableFileDownloadProgressed) another);
  }

  private boolean equalTo(int synthetic, ImmutableFileDownloadProgressed another) {
    return instant.equals(another.instant)
        && request.equals(another.request)
        && transferredBytes == another.transferredBytes
        && Objects.equals(totalBytes, another.totalBytes);
  }

  /**
   * Computes a hash code from attributes: {@code instant}, {@code request}, {@code transferredBytes}, {@code totalBytes}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + instant.hashCode();
    h += (h << 5) + request.hashCode();
    h += (h << 5) + Long.hashCode(transferredBytes);
    h += (h << 5) + Objects.hashCode(totalBytes);
    return h;
  }

  @Override
  public String toString() {
    return "FileDownloadProgressed{"
        + "instant=" + instant
        + ", request=" + request
        + ", transferredBytes=" + transferredBytes
        + ", totalBytes=" + totalBytes
        + "}";
  }

  /**
   * Construct a new immutable {@code FileDownloadProgressed} instance.
   * @param instant The value for the {@code instant} attribute
   * @param request The value for the {@code request} attribute
   * @param transferredBytes The value for the {@code transferredBytes} attribute
   * @param totalBytes The value for the {@code totalBytes} attribute
   * @return An immutable FileDownloadProgressed instance
   */
  public static DownloadProgressed create(
      Instant instant,
      FileTransferRequest request,
      long transferredBytes,
      @Nullable Long totalBytes) {
    return new ImmutableFileDownloadProgressed(instant, request, transferredBytes, totalBytes);
  }
}
