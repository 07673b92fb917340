package com.torronix.enterprise.testdistribution.common.client.filetransfer;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.net.URI;
import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;

import org.immutables.value.Generated;

/**
 * Immutable implementation of {@link FileTransferRequest}.
 * <p>
 * Use the static factory method to create immutable instances:
 * {@code ImmutableFileTransferRequest.create()}.
 */
@Generated(from = "FileTransferRequest", generator = "Immutables")
@ParametersAreNonnullByDefault
@Immutable
@SuppressFBWarnings
final class ImmutableFileTransferRequest implements FileTransferRequest {
  private final Path file;
  private final URI uri;
  private final Map<String, String> headers;

  private ImmutableFileTransferRequest() {
    this.file = null;
    this.uri = null;
    this.headers = null;
  }

  private ImmutableFileTransferRequest(Path file, URI uri, Map<String, String> headers) {
    this.file = Objects.requireNonNull(file, "file");
    this.uri = Objects.requireNonNull(uri, "uri");
    this.headers = Collections.unmodifiableMap(new LinkedHashMap<>(Objects.requireNonNull(headers, "headers")));
  }

  /**
   * @return The value of the {@code file} attribute
   */
  @Override
  public Path getFile() {
    return file;
  }

  /**
   * @return The value of the {@code uri} attribute
   */
  @Override
  public URI getUri() {
    return uri;
  }

  /**
   * @return The value of the {@code headers} attribute
   */
  @Override
  public Map<String, String> getHeaders() {
    return headers;
  }

  /**
   * This instance is equal to all instances of {@code ImmutableFileTransferRequest} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableFileTransferRequest
        && equalTo(0, (ImmutableFileTransferRequest) another);
  }

  private boolean equalTo(int synthetic, ImmutableFileTransferRequest another) {
    return file.equals(another.file)
        && uri.equals(another.uri)
        && headers.equals(another.headers);
  }

  /**
   * Computes a hash code from attributes: {@code file}, {@code uri}, {@code headers}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + file.hashCode();
    h += (h << 5) + uri.hashCode();
    h += (h << 5) + headers.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code FileTransferRequest} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "FileTransferRequest{"
        + "file=" + file
        + ", uri=" + uri
        + ", headers=" + headers
        + "}";
  }

  /**
   * Construct a new immutable {@code FileTransferRequest} instance.
   * @param file The value for the {@code file} attribute
   * @param uri The value for the {@code uri} attribute
   * @param headers The value for the {@code headers} attribute
   * @return An immutable FileTransferRequest instance
   */
  public static FileTransferRequest create(Path file, URI uri, Map<String, String> headers) {
    return new ImmutableFileTransferRequest(file, uri, headers);
  }
}
