package com.torronix.enterprise.app.rpc.client;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.MoreObjects;
import com.google.common.primitives.Booleans;
import com.google.errorprone.annotations.CanIgnoreReturnValue;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import io.netty.handler.ssl.SslContext;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

import org.immutables.value.Generated;

/**
 * Immutable implementation of {@link HttpRpcClientConfig}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableHttpRpcClientConfig.builder()}.
 * Use the static factory method to create default instances:
 * {@code ImmutableHttpRpcClientConfig.defaultInstance()}.
 * </p>
 * @see HttpRpcClientConfig
 */
@SuppressFBWarnings
@Generated(from = "HttpRpcClientConfig", generator = "Immutables")
@ParametersAreNonnullByDefault
@CheckReturnValue
@Immutable
public final class ImmutableHttpRpcClientConfig
    implements HttpRpcClientConfig
{
  private final int poolSize;
  private final Duration poolIdleTimeout;
  private final Duration connectionTimeout;
  private final Duration readTimeout;
  private final int maxResponseLength;
  private final boolean allowUntrustedSsl;
  private final String sessionTokenHeader;
  private static final byte STAGE_INITIALIZING = -1;
  private static final byte STAGE_UNINITIALIZED = 0;
  private static final byte STAGE_INITIALIZED = 1;

  private ImmutableHttpRpcClientConfig() {
    this.poolSize = shim.getPoolSize();
    this.poolIdleTimeout = shim.getPoolIdleTimeout();
    this.connectionTimeout = shim.getConnectionTimeout();
    this.readTimeout = shim.getReadTimeout();
    this.maxResponseLength = shim.getMaxResponseLength();
    this.allowUntrustedSsl = shim.getAllowUntrustedSsl();
    this.sessionTokenHeader = shim.getSessionTokenHeader();
    this.shim = null;
  }

  private ImmutableHttpRpcClientConfig(Builder builder) {
    if (builder.isPoolSizeSet()) {
      shim.setPoolSize(builder.poolSize);
    }
    if (builder.poolIdleTimeout != null) {
      shim.setPoolIdleTimeout(builder.poolIdleTimeout);
    }
    if (builder.connectionTimeout != null) {
      shim.setConnectionTimeout(builder.connectionTimeout);
    }
    if (builder.readTimeout != null) {
      shim.setReadTimeout(builder.readTimeout);
    }
    if (builder.isMaxResponseLengthSet()) {
      shim.setMaxResponseLength(builder.maxResponseLength);
    }
    if (builder.isAllowUntrustedSslSet()) {
      shim.setAllowUntrustedSsl(builder.allowUntrustedSsl);
    }
    if (builder.sessionTokenHeader != null) {
      shim.setSessionTokenHeader(builder.sessionTokenHeader);
    }
    this.poolSize = shim.getPoolSize();
    this.poolIdleTimeout = shim.getPoolIdleTimeout();
    this.connectionTimeout = shim.getConnectionTimeout();
    this.readTimeout = shim.getReadTimeout();
    this.maxResponseLength = shim.getMaxResponseLength();
    this.allowUntrustedSsl = shim.getAllowUntrustedSsl();
    this.sessionTokenHeader = shim.getSessionTokenHeader();
    this.shim = null;
  }

  private ImmutableHttpRpcClientConfig(int poolSize, Duration poolIdleTimeout, Duration connectionTimeout, Duration readTimeout, int maxResponseLength, boolean allowUntrustedSsl, String sessionTokenHeader) {
    this.poolSize = poolSize;
    this.poolIdleTimeout = poolIdleTimeout;
    this.connectionTimeout = connectionTimeout;
    this.readTimeout = readTimeout;
    this.maxResponseLength = maxResponseLength;
    this.allowUntrustedSsl = allowUntrustedSsl;
    this.sessionTokenHeader = sessionTokenHeader;
    this.shim = null;
  }

  @Generated(from = "HttpRpcClientConfig", generator = "Immutables")
  private final class InitShim {
    private byte poolSizeState;
    private int poolSize;

    int getPoolSize() {
      if (poolSizeState == -1) {
        throw new IllegalStateException(buildCycleMessage());
      }
      if (poolSizeState == 0) {
        poolSizeState = -1;
        this.poolSize = ImmutableHttpRpcClientConfig.this.defaultPoolSize();
        poolSizeState = 1;
      }
      return this.poolSize;
    }

    void setPoolSize(int poolSize) {
      this.poolSize = poolSize;
      poolSizeState = 1;
    }

    private byte poolIdleTimeoutState;
    private Duration poolIdleTimeout;

    Duration getPoolIdleTimeout() {
      if (poolIdleTimeoutState == -1) {
        throw new IllegalStateException(buildCycleMessage());
      }
      if (poolIdleTimeoutState == 0) {
        poolIdleTimeoutState = -1;
        this.poolIdleTimeout = Objects.requireNonNull(ImmutableHttpRpcClientConfig.this.defaultPoolIdleTimeout(), "poolIdleTimeout");
        poolIdleTimeoutState = 1;
      }
      return this.poolIdleTimeout;
    }

    void setPoolIdleTimeout(Duration poolIdleTimeout) {
      this.poolIdleTimeout = poolIdleTimeout;
      poolIdleTimeoutState = 1;
    }

    private byte connectionTimeoutState;
    private Duration connectionTimeout;

    Duration getConnectionTimeout() {
      if (connectionTimeoutState == -1) {
        throw new IllegalStateException(buildCycleMessage());
      }
      if (connectionTimeoutState == 0) {
        connectionTimeoutState = -1;
        this.connectionTimeout = Objects.requireNonNull(ImmutableHttpRpcClientConfig.this.defaultConnectionTimeout(), "connectionTimeout");
        connectionTimeoutState = 1;
      }
      return this.connectionTimeout;
    }

    void setConnectionTimeout(Duration connectionTimeout) {
      this.connectionTimeout = connectionTimeout;
      connectionTimeoutState = 1;
    }

    private byte readTimeoutState;
    private Duration readTimeout;

    Duration getReadTimeout() {
      if (readTimeoutState == -1) {
        throw new IllegalStateException(buildCycleMessage());
      }
      if (readTimeoutState == 0) {
        readTimeoutState = -1;
        this.readTimeout = Objects.requireNonNull(ImmutableHttpRpcClientConfig.this.defaultReadTimeout(), "readTimeout");
        readTimeoutState = 1;
      }
      return this.readTimeout;
    }

    void setReadTimeout(Duration readTimeout) {
      this.readTimeout = readTimeout;
      readTimeoutState = 1;
    }

    private byte maxResponseLengthState;
    private int maxResponseLength;

    int getMaxResponseLength() {
      if (maxResponseLengthState == -1) {
        throw new IllegalStateException(buildCycleMessage());
      }
      if (maxResponseLengthState == 0) {
        maxResponseLengthState = -1;
        this.maxResponseLength = ImmutableHttpRpcClientConfig.this.defaultMaxResponseLength();
        maxResponseLengthState = 1;
      }
      return this.maxResponseLength;
    }

    void setMaxResponseLength(int maxResponseLength) {
      this.maxResponseLength = maxResponseLength;
      maxResponseLengthState = 1;
    }

    private byte allowUntrustedSslState;
    private boolean allowUntrustedSsl;

    boolean getAllowUntrustedSsl() {
      if (allowUntrustedSslState == -1) {
        throw new IllegalStateException(buildCycleMessage());
      }
      if (allowUntrustedSslState == 0) {
        allowUntrustedSslState = -1;
        this.allowUntrustedSsl = ImmutableHttpRpcClientConfig.this.defaultAllowUntrustedSsl();
        allowUntrustedSslState = 1;
      }
      return this.allowUntrustedSsl;
    }

    void setAllowUntrustedSsl(boolean allowUntrustedSsl) {
      this.allowUntrustedSsl = allowUntrustedSsl;
      allowUntrustedSslState = 1;
    }

    private byte sessionTokenHeaderState;
    private String sessionTokenHeader;

    String getSessionTokenHeader() {
      if (sessionTokenHeaderState == -1) {
        throw new IllegalStateException(buildCycleMessage());
      }
      if (sessionTokenHeaderState == 0) {
        sessionTokenHeaderState = -1;
        this.sessionTokenHeader = Objects.requireNonNull(ImmutableHttpRpcClientConfig.this.defaultSessionTokenHeader(), "sessionTokenHeader");
        sessionTokenHeaderState = 1;
      }
      return this.sessionTokenHeader;
    }

    void setSessionTokenHeader(String sessionTokenHeader) {
      this.sessionTokenHeader = sessionTokenHeader;
      sessionTokenHeaderState = 1;
    }

    private String buildCycleMessage() {
      List<String> attributes = new ArrayList<>();
      if (poolSizeState == -1) attributes.add("poolSize");
      if (poolIdleTimeoutState == -1) attributes.add("poolIdleTimeout");
      if (connectionTimeoutState == -1) attributes.add("connectionTimeout");
      if (readTimeoutState == -1) attributes.add("readTimeout");
      if (maxResponseLengthState == -1) attributes.add("maxResponseLength");
      if (allowUntrustedSslState == -1) attributes.add("allowUntrustedSsl");
      if (sessionTokenHeaderState == -1) attributes.add("sessionTokenHeader");
      return "Cannot build HttpRpcClientConfig, attribute initializers form cycle " + attributes;
    }
  }

  private int defaultPoolSize() {
    return HttpRpcClientConfig.super.getPoolSize();
  }

  private Duration defaultPoolIdleTimeout() {
    return HttpRpcClientConfig.super.getPoolIdleTimeout();
  }

  private Duration defaultConnectionTimeout() {
    return HttpRpcClientConfig.super.getConnectionTimeout();
  }

  private Duration defaultReadTimeout() {
    return HttpRpcClientConfig.super.getReadTimeout();
  }

  private int defaultMaxResponseLength() {
    return HttpRpcClientConfig.super.getMaxResponseLength();
  }

  private boolean defaultAllowUntrustedSsl() {
    return HttpRpcClientConfig.super.getAllowUntrustedSsl();
  }

  private String defaultSessionTokenHeader() {
    return HttpRpcClientConfig.super.getSessionTokenHeader();
  }

  private transient volatile InitShim shim = new InitShim();

  /**
   * Maximum number of connections to pool out of idle connections.
   * @return The value of the {@code poolSize} attribute
   */
  @JsonProperty("poolSize")
  @Override
  public int getPoolSize() {
    InitShim shimInstance = shim;
    return shimInstance != null
        ? shimInstance.getPoolSize()
        : this.poolSize;
  }

  /**
   * Idle timeout for connections in the pool.
   * @return The value of the {@code poolIdleTimeout} attribute
   */
  @JsonProperty("poolIdleTimeout")
  @Override
  public Duration getPoolIdleTimeout() {
    InitShim shimInstance = shim;
    return shimInstance != null
        ? shimInstance.getPoolIdleTimeout()
        : this.poolIdleTimeout;
  }

  /**
   * Timeout for establishing a connection with the server.
   * @return The value of the {@code connectionTimeout} attribute
   */
  @JsonProperty("connectionTimeout")
  @Override
  public Duration getConnectionTimeout() {
    InitShim shimInstance = shim;
    return shimInstance != null
        ? shimInstance.getConnectionTimeout()
        : this.connectionTimeout;
  }

  /**
   * Timeout for reading a response from the server after a connection was established.
   * @return The value of the {@code readTimeout} attribute
   */
  @JsonProperty("readTimeout")
  @Override
  public Duration getReadTimeout() {
    InitShim shimInstance = shim;
    return shimInstance != null
        ? shimInstance.getReadTimeout()
        : this.readTimeout;
  }

  /**
   * Maximum size of a response, in bytes.
   * @return The value of the {@code maxResponseLength} attribute
   */
  @JsonProperty("maxResponseLength")
  @Override
  public int getMaxResponseLength() {
    InitShim shimInstance = shim;
    return shimInstance != null
        ? shimInstance.getMaxResponseLength()
        : this.maxResponseLength;
  }

  /**
   * Allow communication with a server with untrusted root certificates.
   * @return The value of the {@code allowUntrustedSsl} attribute
   */
  @JsonProperty("allowUntrustedSsl")
  @Override
  public boolean getAllowUntrustedSsl() {
    InitShim shimInstance = shim;
    return shimInstance != null
        ? shimInstance.getAllowUntrustedSsl()
        : this.allowUntrustedSsl;
  }

  /**
   * Custom header to use when transmitting a client session token.
   * @return The value of the {@code sessionTokenHeader} attribute
   */
  @JsonProperty("sessionTokenHeader")
  @Override
  public String getSessionTokenHeader() {
    InitShim shimInstance = shim;
    return shimInstance != null
        ? shimInstance.getSessionTokenHeader()
        : this.sessionTokenHeader;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link HttpRpcClientConfig#getPoolSize() poolSize} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for poolSize
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableHttpRpcClientConfig withPoolSize(int value) {
    if (this.poolSize == value) return this;
    return intern(new ImmutableHttpRpcClientConfig(value, this.poolIdleTimeout, this.connectionTimeout, this.readTimeout, this.maxResponseLength, this.allowUntrustedSsl, this.sessionTokenHeader));
  }

  /**
   * Copy the current immutable object by setting a value for the {@link HttpRpcClientConfig#getPoolIdleTimeout() poolIdleTimeout} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for poolIdleTimeout
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableHttpRpcClientConfig withPoolIdleTimeout(Duration value) {
    if (this.poolIdleTimeout == value) return this;
    Duration newValue = Objects.requireNonNull(value, "poolIdleTimeout");
    return intern(new ImmutableHttpRpcClientConfig(this.poolSize, newValue, this.connectionTimeout, this.readTimeout, this.maxResponseLength, this.allowUntrustedSsl, this.sessionTokenHeader));
  }

  /**
   * Copy the current immutable object by setting a value for the {@link HttpRpcClientConfig#getConnectionTimeout() connectionTimeout} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for connectionTimeout
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableHttpRpcClientConfig withConnectionTimeout(Duration value) {
    if (this.connectionTimeout == value) return this;
    Duration newValue = Objects.requireNonNull(value, "connectionTimeout");
    return intern(new ImmutableHttpRpcClientConfig(this.poolSize, this.poolIdleTimeout, newValue, this.readTimeout, this.maxResponseLength, this.allowUntrustedSsl, this.sessionTokenHeader));
  }

  /**
   * Copy the current immutable object by setting a value for the {@link HttpRpcClientConfig#getReadTimeout() readTimeout} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for readTimeout
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableHttpRpcClientConfig withReadTimeout(Duration value) {
    if (this.readTimeout == value) return this;
    Duration newValue = Objects.requireNonNull(value, "readTimeout");
    return intern(new ImmutableHttpRpcClientConfig(this.poolSize, this.poolIdleTimeout, this.connectionTimeout, newValue, this.maxResponseLength, this.allowUntrustedSsl, this.sessionTokenHeader));
  }

  /**
   * Copy the current immutable object by setting a value for the {@link HttpRpcClientConfig#getMaxResponseLength() maxResponseLength} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for maxResponseLength
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableHttpRpcClientConfig withMaxResponseLength(int value) {
    if (this.maxResponseLength == value) return this;
    return intern(new ImmutableHttpRpcClientConfig(this.poolSize, this.poolIdleTimeout, this.connectionTimeout, this.readTimeout, value, this.allowUntrustedSsl, this.sessionTokenHeader));
  }

  /**
   * Copy the current immutable object by setting a value for the {@link HttpRpcClientConfig#getAllowUntrustedSsl() allowUntrustedSsl} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for allowUntrustedSsl
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableHttpRpcClientConfig withAllowUntrustedSsl(boolean value) {
    if (this.allowUntrustedSsl == value) return this;
    return intern(new ImmutableHttpRpcClientConfig(this.poolSize, this.poolIdleTimeout, this.connectionTimeout, this.readTimeout, this.maxResponseLength, value, this.sessionTokenHeader));
  }

  /**
   * Copy the current immutable object by setting a value for the {@link HttpRpcClientConfig#getSessionTokenHeader() sessionTokenHeader} attribute.
   * An equals check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for sessionTokenHeader
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableHttpRpcClientConfig withSessionTokenHeader(String value) {
    String newValue = Objects.requireNonNull(value, "sessionTokenHeader");
    if (this.sessionTokenHeader.equals(newValue)) return this;
    return intern(new ImmutableHttpRpcClientConfig(this.poolSize, this.poolIdleTimeout, this.connectionTimeout, this.readTimeout, this.maxResponseLength, this.allowUntrustedSsl, newValue));
  }

  /**
   * This instance is equal to all instances of {@code ImmutableHttpRpcClientConfig} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableHttpRpcClientConfig
        && equalTo(0, (ImmutableHttpRpcClientConfig) another);
  }

  private boolean equalTo(int synthetic, ImmutableHttpRpcClientConfig another) {
    return poolSize == another.poolSize
        && poolIdleTimeout.equals(another.poolIdleTimeout)
        && connectionTimeout.equals(another.connectionTimeout)
        && readTimeout.equals(another.readTimeout)
        && maxResponseLength == another.maxResponseLength
        && allowUntrustedSsl == another.allowUntrustedSsl
        && sessionTokenHeader.equals(another.sessionTokenHeader);
  }

  /**
   * Computes a hash code from attributes: {@code poolSize}, {@code poolIdleTimeout}, {@code connectionTimeout}, {@code readTimeout}, {@code maxResponseLength}, {@code allowUntrustedSsl}, {@code sessionTokenHeader}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + poolSize;
    h += (h << 5) + poolIdleTimeout.hashCode();
    h += (h << 5) + connectionTimeout.hashCode();
    h += (h << 5) + readTimeout.hashCode();
    h += (h << 5) + maxResponseLength;
    h += (h << 5) + Booleans.hashCode(allowUntrustedSsl);
    h += (h << 5) + sessionTokenHeader.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code HttpRpcClientConfig} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return MoreObjects.toStringHelper("HttpRpcClientConfig")
        .omitNullValues()
        .add("poolSize", poolSize)
        .add("poolIdleTimeout", poolIdleTimeout)
        .add("connectionTimeout", connectionTimeout)
        .add("readTimeout", readTimeout)
        .add("maxResponseLength", maxResponseLength)
        .add("allowUntrustedSsl", allowUntrustedSsl)
        .add("sessionTokenHeader", sessionTokenHeader)
        .toString();
  }

  /**
   * Utility type used to correctly read immutable object from JSON representation.
   * @deprecated Do not use this type directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonDeserialize
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  @Generated(from = "HttpRpcClientConfig", generator = "Immutables")
  static final class JsonDelegate implements HttpRpcClientConfig {
    int poolSize;
    boolean poolSizeSet;
    @Nullable Duration poolIdleTimeout;
    @Nullable Duration connectionTimeout;
    @Nullable Duration readTimeout;
    int maxResponseLength;
    boolean maxResponseLengthSet;
    boolean allowUntrustedSsl;
    boolean allowUntrustedSslSet;
    @Nullable String sessionTokenHeader;

    JsonDelegate() {}

    @JsonProperty("poolSize")
    public void setPoolSize(int poolSize) {
      this.poolSize = poolSize;
      this.poolSizeSet = true;
    }

    @JsonProperty("poolIdleTimeout")
    public void setPoolIdleTimeout(Duration poolIdleTimeout) {
      this.poolIdleTimeout = poolIdleTimeout;
    }

    @JsonProperty("connectionTimeout")
    public void setConnectionTimeout(Duration connectionTimeout) {
      this.connectionTimeout = connectionTimeout;
    }

    @JsonProperty("readTimeout")
    public void setReadTimeout(Duration readTimeout) {
      this.readTimeout = readTimeout;
    }

    @JsonProperty("maxResponseLength")
    public void setMaxResponseLength(int maxResponseLength) {
      this.maxResponseLength = maxResponseLength;
      this.maxResponseLengthSet = true;
    }

    @JsonProperty("allowUntrustedSsl")
    public void setAllowUntrustedSsl(boolean allowUntrustedSsl) {
      this.allowUntrustedSsl = allowUntrustedSsl;
      this.allowUntrustedSslSet = true;
    }

    @JsonProperty("sessionTokenHeader")
    public void setSessionTokenHeader(String sessionTokenHeader) {
      this.sessionTokenHeader = sessionTokenHeader;
    }

    @Override
    public int getPoolSize() { throw new UnsupportedOperationException(); }

    @Override
    public Duration getPoolIdleTimeout() { throw new UnsupportedOperationException(); }

    @Override
    public Duration getConnectionTimeout() { throw new UnsupportedOperationException(); }

    @Override
    public Duration getReadTimeout() { throw new UnsupportedOperationException(); }

    @Override
    public int getMaxResponseLength() { throw new UnsupportedOperationException(); }

    @Override
    public boolean getAllowUntrustedSsl() { throw new UnsupportedOperationException(); }

    @Override
    public String getSessionTokenHeader() { throw new UnsupportedOperationException(); }

    @Override
    public SslContext getSslContext() { throw new UnsupportedOperationException(); }
  }

  /**
   * @param json A JSON-bindable data structure
   * @return An immutable value type
   * @deprecated Do not use this method directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableHttpRpcClientConfig fromJson(JsonDelegate json) {
    Builder builder = ImmutableHttpRpcClientConfig.builder();
    if (json.poolSizeSet) {
      builder.setPoolSize(json.poolSize);
    }
    if (json.poolIdleTimeout != null) {
      builder.setPoolIdleTimeout(json.poolIdleTimeout);
    }
    if (json.connectionTimeout != null) {
      builder.setConnectionTimeout(json.connectionTimeout);
    }
    if (json.readTimeout != null) {
      builder.setReadTimeout(json.readTimeout);
    }
    if (json.maxResponseLengthSet) {
      builder.setMaxResponseLength(json.maxResponseLength);
    }
    if (json.allowUntrustedSslSet) {
      builder.setAllowUntrustedSsl(json.allowUntrustedSsl);
    }
    if (json.sessionTokenHeader != null) {
      builder.setSessionTokenHeader(json.sessionTokenHeader);
    }
    return builder.build();
  }

  private static final long INIT_BIT_SSL_CONTEXT = 0x1L;
  private transient volatile long initBits;
  private transient SslContext sslContext;

  /**
   * @return The lazily computed value of the {@code sslContext} attribute
   */
  @Override
  public SslContext getSslContext() {
    if ((initBits & INIT_BIT_SSL_CONTEXT) == 0) {
      synchronized (this) {
        if ((initBits & INIT_BIT_SSL_CONTEXT) == 0) {
          this.sslContext = Objects.requireNonNull(HttpRpcClientConfig.super.getSslContext(), "sslContext");
          initBits |= INIT_BIT_SSL_CONTEXT;
        }
      }
    }
    return sslContext;
  }

  private static final ImmutableHttpRpcClientConfig DEFAULT_INSTANCE = intern(new ImmutableHttpRpcClientConfig());

  /**
   * Returns the default instance for all default-valued attributes and no set-attributes.
   * Use this as the starting point for building instances with non-default values.
   * @return A default instance
   */
  public static ImmutableHttpRpcClientConfig defaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static ImmutableHttpRpcClientConfig intern(ImmutableHttpRpcClientConfig instance) {
    return DEFAULT_INSTANCE != null && DEFAULT_INSTANCE.equalTo(0, instance) ? DEFAULT_INSTANCE : instance;
  }

  /**
   * Returns an instance of {@code HttpRpcClientConfig}, which is either a default or non-default version.
   * Requires {@code instance} is not null.
   * @param instance Source instance to copy from
   * @return A possibly interned immutable instance including all the values from {@code instance}
   */
  public static ImmutableHttpRpcClientConfig copyOf(HttpRpcClientConfig instance) {
    if (instance instanceof ImmutableHttpRpcClientConfig) {
      return (ImmutableHttpRpcClientConfig) instance;
    }
    return builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableHttpRpcClientConfig ImmutableHttpRpcClientConfig}.
   * @return A new ImmutableHttpRpcClientConfig builder
   */
  public static ImmutableHttpRpcClientConfig.Builder builder() {
    return new ImmutableHttpRpcClientConfig.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableHttpRpcClientConfig ImmutableHttpRpcClientConfig}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "HttpRpcClientConfig", generator = "Immutables")
  @NotThreadSafe
  public static final class Builder implements HttpRpcClientConfig.ConfigBuilder {
    private static final long INIT_BIT_POOL_SIZE = 0x1L;
    private static final long INIT_BIT_MAX_RESPONSE_LENGTH = 0x2L;
    private static final long INIT_BIT_ALLOW_UNTRUSTED_SSL = 0x4L;
    // Bits mark the primitive attributes that were set explicitly
    private long initBits;

    private int poolSize;
    private @Nullable Duration poolIdleTimeout;
    private @Nullable Duration connectionTimeout;
    private @Nullable Duration readTimeout;
    private int maxResponseLength;
    private boolean allowUntrustedSsl;
    private @Nullable String sessionTokenHeader;

    private Builder() {
    }

    /**
     * {@inheritDoc}
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    @Override
    public final Builder from(HttpRpcClientConfig instance) {
      Objects.requireNonNull(instance, "instance");
      setPoolSize(instance.getPoolSize());
      setPoolIdleTimeout(instance.getPoolIdleTimeout());
      setConnectionTimeout(instance.getConnectionTimeout());
      setReadTimeout(instance.getReadTimeout());
      setMaxResponseLength(instance.getMaxResponseLength());
      setAllowUntrustedSsl(instance.getAllowUntrustedSsl());
      setSessionTokenHeader(instance.getSessionTokenHeader());
      return this;
    }

    /**
     * Initializes the value for the {@link HttpRpcClientConfig#getPoolSize() poolSize} attribute.
     * @param poolSize The value for poolSize 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("poolSize")
    @CanIgnoreReturnValue 
    public final Builder setPoolSize(int poolSize) {
      this.poolSize = poolSize;
      initBits |= INIT_BIT_POOL_SIZE;
      return this;
    }

    /**
     * Initializes the value for the {@link HttpRpcClientConfig#getPoolIdleTimeout() poolIdleTimeout} attribute.
     * @param poolIdleTimeout The value for poolIdleTimeout 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("poolIdleTimeout")
    @CanIgnoreReturnValue 
    public final Builder setPoolIdleTimeout(Duration poolIdleTimeout) {
      this.poolIdleTimeout = Objects.requireNonNull(poolIdleTimeout, "poolIdleTimeout");
      return this;
    }

    /**
     * Initializes the value for the {@link HttpRpcClientConfig#getConnectionTimeout() connectionTimeout} attribute.
     * @param connectionTimeout The value for connectionTimeout 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("connectionTimeout")
    @CanIgnoreReturnValue 
    public final Builder setConnectionTimeout(Duration connectionTimeout) {
      this.connectionTimeout = Objects.requireNonNull(connectionTimeout, "connectionTimeout");
      return this;
    }

    /**
     * Initializes the value for the {@link HttpRpcClientConfig#getReadTimeout() readTimeout} attribute.
     * @param readTimeout The value for readTimeout 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("readTimeout")
    @CanIgnoreReturnValue 
    public final Builder setReadTimeout(Duration readTimeout) {
      this.readTimeout = Objects.requireNonNull(readTimeout, "readTimeout");
      return this;
    }

    /**
     * Initializes the value for the {@link HttpRpcClientConfig#getMaxResponseLength() maxResponseLength} attribute.
     * @param maxResponseLength The value for maxResponseLength 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("maxResponseLength")
    @CanIgnoreReturnValue 
    public final Builder setMaxResponseLength(int maxResponseLength) {
      this.maxResponseLength = maxResponseLength;
      initBits |= INIT_BIT_MAX_RESPONSE_LENGTH;
      return this;
    }

    /**
     * Initializes the value for the {@link HttpRpcClientConfig#getAllowUntrustedSsl() allowUntrustedSsl} attribute.
     * @param allowUntrustedSsl The value for allowUntrustedSsl 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("allowUntrustedSsl")
    @CanIgnoreReturnValue 
    public final Builder setAllowUntrustedSsl(boolean allowUntrustedSsl) {
      this.allowUntrustedSsl = allowUntrustedSsl;
      initBits |= INIT_BIT_ALLOW_UNTRUSTED_SSL;
      return this;
    }

    /**
     * Initializes the value for the {@link HttpRpcClientConfig#getSessionTokenHeader() sessionTokenHeader} attribute.
     * @param sessionTokenHeader The value for sessionTokenHeader 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("sessionTokenHeader")
    @CanIgnoreReturnValue 
    public final Builder setSessionTokenHeader(String sessionTokenHeader) {
      this.sessionTokenHeader = Objects.requireNonNull(sessionTokenHeader, "sessionTokenHeader");
      return this;
    }

    /**
     * Clears the content of this builder, restoring it to a clean state.
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public Builder clear() {
      initBits = 0L;
      poolSize = 0;
      poolIdleTimeout = null;
      connectionTimeout = null;
      readTimeout = null;
      maxResponseLength = 0;
      allowUntrustedSsl = false;
      sessionTokenHeader = null;
      return this;
    }

    /**
     * Builds a new {@link ImmutableHttpRpcClientConfig ImmutableHttpRpcClientConfig}.
     * @return An immutable instance of HttpRpcClientConfig
     */
    public ImmutableHttpRpcClientConfig build() {
      return ImmutableHttpRpcClientConfig.intern(new ImmutableHttpRpcClientConfig(this));
    }

    private boolean isPoolSizeSet() {
      return (initBits & INIT_BIT_POOL_SIZE) != 0;
    }

    private boolean isMaxResponseLengthSet() {
      return (initBits & INIT_BIT_MAX_RESPONSE_LENGTH) != 0;
    }

    private boolean isAllowUntrustedSslSet() {
      return (initBits & INIT_BIT_ALLOW_UNTRUSTED_SSL) != 0;
    }
  }
}
