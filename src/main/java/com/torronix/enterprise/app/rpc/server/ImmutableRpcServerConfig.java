package com.torronix.enterprise.app.rpc.server;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.MoreObjects;
import com.google.errorprone.annotations.CanIgnoreReturnValue;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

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
 * Immutable implementation of {@link RpcServerConfig}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableRpcServerConfig.builder()}.
 */
@ParametersAreNonnullByDefault
@CheckReturnValue
@Generated(from = "RpcServerConfig", generator = "Immutables")
@SuppressFBWarnings
@Immutable
public final class ImmutableRpcServerConfig
    implements RpcServerConfig {
  private final Duration eventStreamBufferWindow;
  private final int eventStreamBufferEvents;
  private final int eventStreamBufferBytes;
  private final Duration streamHeartbeatIdleInterval;
  private final Duration maxPerSessionErrorLogFrequency;

  private ImmutableRpcServerConfig() {
    this.eventStreamBufferWindow = initShim.getEventStreamBufferWindow();
    this.eventStreamBufferEvents = initShim.getEventStreamBufferEvents();
    this.eventStreamBufferBytes = initShim.getEventStreamBufferBytes();
    this.streamHeartbeatIdleInterval = initShim.getStreamHeartbeatIdleInterval();
    this.maxPerSessionErrorLogFrequency = initShim.getMaxPerSessionErrorLogFrequency();
    this.initShim = null;
  }

  private ImmutableRpcServerConfig(Builder builder) {
    if (builder.eventStreamBufferWindow != null) {
      initShim.setEventStreamBufferWindow(builder.eventStreamBufferWindow);
    }
    if (builder.isEventStreamBufferEventsSet()) {
      initShim.setEventStreamBufferEvents(builder.eventStreamBufferEvents);
    }
    if (builder.isEventStreamBufferBytesSet()) {
      initShim.setEventStreamBufferBytes(builder.eventStreamBufferBytes);
    }
    if (builder.streamHeartbeatIdleInterval != null) {
      initShim.setStreamHeartbeatIdleInterval(builder.streamHeartbeatIdleInterval);
    }
    if (builder.maxPerSessionErrorLogFrequency != null) {
      initShim.setMaxPerSessionErrorLogFrequency(builder.maxPerSessionErrorLogFrequency);
    }
    this.eventStreamBufferWindow = initShim.getEventStreamBufferWindow();
    this.eventStreamBufferEvents = initShim.getEventStreamBufferEvents();
    this.eventStreamBufferBytes = initShim.getEventStreamBufferBytes();
    this.streamHeartbeatIdleInterval = initShim.getStreamHeartbeatIdleInterval();
    this.maxPerSessionErrorLogFrequency = initShim.getMaxPerSessionErrorLogFrequency();
    this.initShim = null;
  }

  private ImmutableRpcServerConfig(
      Duration eventStreamBufferWindow,
      int eventStreamBufferEvents,
      int eventStreamBufferBytes,
      Duration streamHeartbeatIdleInterval,
      Duration maxPerSessionErrorLogFrequency) {
    this.eventStreamBufferWindow = eventStreamBufferWindow;
    this.eventStreamBufferEvents = eventStreamBufferEvents;
    this.eventStreamBufferBytes = eventStreamBufferBytes;
    this.streamHeartbeatIdleInterval = streamHeartbeatIdleInterval;
    this.maxPerSessionErrorLogFrequency = maxPerSessionErrorLogFrequency;
    this.initShim = null;
  }

  private static final byte STATE_IN_PROGRESS = -1;
  private static final byte STATE_UNINITIALIZED = 0;
  private static final byte STATE_INITIALIZED = 1;

  @Generated(from = "RpcServerConfig", generator = "Immutables")
  private final class LazyAttributes {
    private byte windowState = STATE_UNINITIALIZED;
    private Duration windowValue;

    Duration getEventStreamBufferWindow() {
      if (windowState == STATE_IN_PROGRESS) {
        throw new IllegalStateException(cycleErrorMessage());
      }
      if (windowState == STATE_UNINITIALIZED) {
        windowState = STATE_IN_PROGRESS;
        this.windowValue = Objects.requireNonNull(defaultEventStreamBufferWindow(), "eventStreamBufferWindow");
        windowState = STATE_INITIALIZED;
      }
      return windowValue;
    }

    void setEventStreamBufferWindow(Duration eventStreamBufferWindow) {
      this.windowValue = eventStreamBufferWindow;
      windowState = STATE_INITIALIZED;
    }

    private byte eventsState = STATE_UNINITIALIZED;
    private int eventsValue;

    int getEventStreamBufferEvents() {
      if (eventsState == STATE_IN_PROGRESS) {
        throw new IllegalStateException(cycleErrorMessage());
      }
      if (eventsState == STATE_UNINITIALIZED) {
        eventsState = STATE_IN_PROGRESS;
        this.eventsValue = defaultEventStreamBufferEvents();
        eventsState = STATE_INITIALIZED;
      }
      return eventsValue;
    }

    void setEventStreamBufferEvents(int eventStreamBufferEvents) {
      this.eventsValue = eventStreamBufferEvents;
      eventsState = STATE_INITIALIZED;
    }

    private byte bytesState = STATE_UNINITIALIZED;
    private int bytesValue;

    int getEventStreamBufferBytes() {
      if (bytesState == STATE_IN_PROGRESS) {
        throw new IllegalStateException(cycleErrorMessage());
      }
      if (bytesState == STATE_UNINITIALIZED) {
        bytesState = STATE_IN_PROGRESS;
        this.bytesValue = defaultEventStreamBufferBytes();
        bytesState = STATE_INITIALIZED;
      }
      return bytesValue;
    }

    void setEventStreamBufferBytes(int eventStreamBufferBytes) {
      this.bytesValue = eventStreamBufferBytes;
      bytesState = STATE_INITIALIZED;
    }

    private byte idleState = STATE_UNINITIALIZED;
    private Duration idleValue;

    Duration getStreamHeartbeatIdleInterval() {
      if (idleState == STATE_IN_PROGRESS) {
        throw new IllegalStateException(cycleErrorMessage());
      }
      if (idleState == STATE_UNINITIALIZED) {
        idleState = STATE_IN_PROGRESS;
        this.idleValue = Objects.requireNonNull(defaultStreamHeartbeatIdleInterval(), "streamHeartbeatIdleInterval");
        idleState = STATE_INITIALIZED;
      }
      return idleValue;
    }

    void setStreamHeartbeatIdleInterval(Duration streamHeartbeatIdleInterval) {
      this.idleValue = streamHeartbeatIdleInterval;
      idleState = STATE_INITIALIZED;
    }

    private byte logState = STATE_UNINITIALIZED;
    private Duration logValue;

    Duration getMaxPerSessionErrorLogFrequency() {
      if (logState == STATE_IN_PROGRESS) {
        throw new IllegalStateException(cycleErrorMessage());
      }
      if (logState == STATE_UNINITIALIZED) {
        logState = STATE_IN_PROGRESS;
        this.logValue = Objects.requireNonNull(defaultMaxPerSessionErrorLogFrequency(), "maxPerSessionErrorLogFrequency");
        logState = STATE_INITIALIZED;
      }
      return logValue;
    }

    void setMaxPerSessionErrorLogFrequency(Duration maxPerSessionErrorLogFrequency) {
      this.logValue = maxPerSessionErrorLogFrequency;
      logState = STATE_INITIALIZED;
    }

    private String cycleErrorMessage() {
      List<String> attributes = new ArrayList<>();
      if (windowState == STATE_IN_PROGRESS) attributes.add("eventStreamBufferWindow");
      if (eventsState == STATE_IN_PROGRESS) attributes.add("eventStreamBufferEvents");
      if (bytesState == STATE_IN_PROGRESS) attributes.add("eventStreamBufferBytes");
      if (idleState == STATE_IN_PROGRESS) attributes.add("streamHeartbeatIdleInterval");
      if (logState == STATE_IN_PROGRESS) attributes.add("maxPerSessionErrorLogFrequency");
      return "Cannot build RpcServerConfig, attribute initializers form cycle " + attributes;
    }
  }

  private Duration defaultEventStreamBufferWindow() {
    return RpcServerConfig.super.eventStreamBufferWindow();
  }

  private int defaultEventStreamBufferEvents() {
    return RpcServerConfig.super.eventStreamBufferEvents();
  }

  private int defaultEventStreamBufferBytes() {
    return RpcServerConfig.super.eventStreamBufferBytes();
  }

  private Duration defaultStreamHeartbeatIdleInterval() {
    return RpcServerConfig.super.streamHeartbeatIdleInterval();
  }

  private Duration defaultMaxPerSessionErrorLogFrequency() {
    return RpcServerConfig.super.maxPerSessionErrorLogFrequency();
  }

  private transient volatile LazyAttributes initShim = new LazyAttributes();

  /**
   * @return The value of the {@code eventStreamBufferWindow} attribute
   */
  @Override
  @JsonProperty("eventStreamBufferWindow")
  public Duration eventStreamBufferWindow() {
    LazyAttributes shim = this.initShim;
    return shim != null
        ? shim.getEventStreamBufferWindow()
        : this.eventStreamBufferWindow;
  }

  /**
   * @return The value of the {@code eventStreamBufferEvents} attribute
   */
  @Override
  @JsonProperty("eventStreamBufferEvents")
  public int eventStreamBufferEvents() {
    LazyAttributes shim = this.initShim;
    return shim != null
        ? shim.getEventStreamBufferEvents()
        : this.eventStreamBufferEvents;
  }

  /**
   * @return The value of the {@code eventStreamBufferBytes} attribute
   */
  @Override
  @JsonProperty("eventStreamBufferBytes")
  public int eventStreamBufferBytes() {
    LazyAttributes shim = this.initShim;
    return shim != null
        ? shim.getEventStreamBufferBytes()
        : this.eventStreamBufferBytes;
  }

  /**
   * @return The value of the {@code streamHeartbeatIdleInterval} attribute
   */
  @Override
  @JsonProperty("streamHeartbeatIdleInterval")
  public Duration streamHeartbeatIdleInterval() {
    LazyAttributes shim = this.initShim;
    return shim != null
        ? shim.getStreamHeartbeatIdleInterval()
        : this.streamHeartbeatIdleInterval;
  }

  /**
   * @return The value of the {@code maxPerSessionErrorLogFrequency} attribute
   */
  @Override
  @JsonProperty("maxPerSessionErrorLogFrequency")
  public Duration maxPerSessionErrorLogFrequency() {
    LazyAttributes shim = this.initShim;
    return shim != null
        ? shim.getMaxPerSessionErrorLogFrequency()
        : this.maxPerSessionErrorLogFrequency;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link RpcServerConfig#eventStreamBufferWindow() eventStreamBufferWindow} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for eventStreamBufferWindow
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableRpcServerConfig withEventStreamBufferWindow(Duration value) {
    if (this.eventStreamBufferWindow == value) return this;
    Duration newValue = Objects.requireNonNull(value, "eventStreamBufferWindow");
    return intern(new ImmutableRpcServerConfig(
        newValue,
        this.eventStreamBufferEvents,
        this.eventStreamBufferBytes,
        this.streamHeartbeatIdleInterval,
        this.maxPerSessionErrorLogFrequency));
  }

  /**
   * Copy the current immutable object by setting a value for the {@link RpcServerConfig#eventStreamBufferEvents() eventStreamBufferEvents} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for eventStreamBufferEvents
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableRpcServerConfig withEventStreamBufferEvents(int value) {
    if (this.eventStreamBufferEvents == value) return this;
    return intern(new ImmutableRpcServerConfig(
        this.eventStreamBufferWindow,
        value,
        this.eventStreamBufferBytes,
        this.streamHeartbeatIdleInterval,
        this.maxPerSessionErrorLogFrequency));
  }

  /**
   * Copy the current immutable object by setting a value for the {@link RpcServerConfig#eventStreamBufferBytes() eventStreamBufferBytes} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for eventStreamBufferBytes
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableRpcServerConfig withEventStreamBufferBytes(int value) {
    if (this.eventStreamBufferBytes == value) return this;
    return intern(new ImmutableRpcServerConfig(
        this.eventStreamBufferWindow,
        this.eventStreamBufferEvents,
        value,
        this.streamHeartbeatIdleInterval,
        this.maxPerSessionErrorLogFrequency));
  }

  /**
   * Copy the current immutable object by setting a value for the {@link RpcServerConfig#streamHeartbeatIdleInterval() streamHeartbeatIdleInterval} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for streamHeartbeatIdleInterval
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableRpcServerConfig withStreamHeartbeatIdleInterval(Duration value) {
    if (this.streamHeartbeatIdleInterval == value) return this;
    Duration newValue = Objects.requireNonNull(value, "streamHeartbeatIdleInterval");
    return intern(new ImmutableRpcServerConfig(
        this.eventStreamBufferWindow,
        this.eventStreamBufferEvents,
        this.eventStreamBufferBytes,
        newValue,
        this.maxPerSessionErrorLogFrequency));
  }

  /**
   * Copy the current immutable object by setting a value for the {@link RpcServerConfig#maxPerSessionErrorLogFrequency() maxPerSessionErrorLogFrequency} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for maxPerSessionErrorLogFrequency
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableRpcServerConfig withMaxPerSessionErrorLogFrequency(Duration value) {
    if (this.maxPerSessionErrorLogFrequency == value) return this;
    Duration newValue = Objects.requireNonNull(value, "maxPerSessionErrorLogFrequency");
    return intern(new ImmutableRpcServerConfig(
        this.eventStreamBufferWindow,
        this.eventStreamBufferEvents,
        this.eventStreamBufferBytes,
        this.streamHeartbeatIdleInterval,
        newValue));
  }

  /**
   * This instance is equal to all instances of {@code ImmutableRpcServerConfig} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableRpcServerConfig
        && equalTo(0, (ImmutableRpcServerConfig) another);
  }

  private boolean equalTo(int synthetic, ImmutableRpcServerConfig another) {
    return eventStreamBufferWindow.equals(another.eventStreamBufferWindow)
        && eventStreamBufferEvents == another.eventStreamBufferEvents
        && eventStreamBufferBytes == another.eventStreamBufferBytes
        && streamHeartbeatIdleInterval.equals(another.streamHeartbeatIdleInterval)
        && maxPerSessionErrorLogFrequency.equals(another.maxPerSessionErrorLogFrequency);
  }

  /**
   * Computes a hash code from attributes: {@code eventStreamBufferWindow}, {@code eventStreamBufferEvents}, {@code eventStreamBufferBytes}, {@code streamHeartbeatIdleInterval}, {@code maxPerSessionErrorLogFrequency}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + eventStreamBufferWindow.hashCode();
    h += (h << 5) + eventStreamBufferEvents;
    h += (h << 5) + eventStreamBufferBytes;
    h += (h << 5) + streamHeartbeatIdleInterval.hashCode();
    h += (h << 5) + maxPerSessionErrorLogFrequency.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code RpcServerConfig} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return MoreObjects.toStringHelper("RpcServerConfig")
        .omitNullValues()
        .add("eventStreamBufferWindow", eventStreamBufferWindow)
        .add("eventStreamBufferEvents", eventStreamBufferEvents)
        .add("eventStreamBufferBytes", eventStreamBufferBytes)
        .add("streamHeartbeatIdleInterval", streamHeartbeatIdleInterval)
        .add("maxPerSessionErrorLogFrequency", maxPerSessionErrorLogFrequency)
        .toString();
  }

  /**
   * Utility type used to correctly read immutable object from JSON representation.
   * @deprecated Do not use this type directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonDeserialize
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  @Generated(from = "RpcServerConfig", generator = "Immutables")
  static final class JsonRpcServerConfig
      implements RpcServerConfig {
    @Nullable Duration eventStreamBufferWindow;
    int eventStreamBufferEvents;
    boolean eventStreamBufferEventsSet;
    int eventStreamBufferBytes;
    boolean eventStreamBufferBytesSet;
    @Nullable Duration streamHeartbeatIdleInterval;
    @Nullable Duration maxPerSessionErrorLogFrequency;

    @JsonProperty("eventStreamBufferWindow")
    public void setEventStreamBufferWindow(Duration eventStreamBufferWindow) {
      this.eventStreamBufferWindow = eventStreamBufferWindow;
    }

    @JsonProperty("eventStreamBufferEvents")
    public void setEventStreamBufferEvents(int eventStreamBufferEvents) {
      this.eventStreamBufferEvents = eventStreamBufferEvents;
      this.eventStreamBufferEventsSet = true;
    }

    @JsonProperty("eventStreamBufferBytes")
    public void setEventStreamBufferBytes(int eventStreamBufferBytes) {
      this.eventStreamBufferBytes = eventStreamBufferBytes;
      this.eventStreamBufferBytesSet = true;
    }

    @JsonProperty("streamHeartbeatIdleInterval")
    public void setStreamHeartbeatIdleInterval(Duration streamHeartbeatIdleInterval) {
      this.streamHeartbeatIdleInterval = streamHeartbeatIdleInterval;
    }

    @JsonProperty("maxPerSessionErrorLogFrequency")
    public void setMaxPerSessionErrorLogFrequency(Duration maxPerSessionErrorLogFrequency) {
      this.maxPerSessionErrorLogFrequency = maxPerSessionErrorLogFrequency;
    }

    @Override
    public Duration eventStreamBufferWindow() { throw new UnsupportedOperationException(); }

    @Override
    public int eventStreamBufferEvents() { throw new UnsupportedOperationException(); }

    @Override
    public int eventStreamBufferBytes() { throw new UnsupportedOperationException(); }

    @Override
    public Duration streamHeartbeatIdleInterval() { throw new UnsupportedOperationException(); }

    @Override
    public Duration maxPerSessionErrorLogFrequency() { throw new UnsupportedOperationException(); }
  }

  /**
   * @param json A JSON-bindable data structure
   * @return An immutable value type
   * @deprecated Do not use this method directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableRpcServerConfig fromJson(JsonRpcServerConfig json) {
    Builder builder = ImmutableRpcServerConfig.builder();
    if (json.eventStreamBufferWindow != null) {
      builder.setEventStreamBufferWindow(json.eventStreamBufferWindow);
    }
    if (json.eventStreamBufferEventsSet) {
      builder.setEventStreamBufferEvents(json.eventStreamBufferEvents);
    }
    if (json.eventStreamBufferBytesSet) {
      builder.setEventStreamBufferBytes(json.eventStreamBufferBytes);
    }
    if (json.streamHeartbeatIdleInterval != null) {
      builder.setStreamHeartbeatIdleInterval(json.streamHeartbeatIdleInterval);
    }
    if (json.maxPerSessionErrorLogFrequency != null) {
      builder.setMaxPerSessionErrorLogFrequency(json.maxPerSessionErrorLogFrequency);
    }
    return builder.build();
  }

  /**
   * Creates an immutable copy of a {@link RpcServerConfig} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable RpcServerConfig instance
   */
  public static ImmutableRpcServerConfig copyOf(RpcServerConfig instance) {
    if (instance instanceof ImmutableRpcServerConfig) {
      return (ImmutableRpcServerConfig) instance;
    }
    return ImmutableRpcServerConfig.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableRpcServerConfig ImmutableRpcServerConfig}.
   * <pre>
   * ImmutableRpcServerConfig.builder()
   *    .setEventStreamBufferWindow(java.time.Duration) // optional {@link RpcServerConfig#eventStreamBufferWindow() eventStreamBufferWindow}
   *    .setEventStreamBufferEvents(int) // optional {@link RpcServerConfig#eventStreamBufferEvents() eventStreamBufferEvents}
   *    .setEventStreamBufferBytes(int) // optional {@link RpcServerConfig#eventStreamBufferBytes() eventStreamBufferBytes}
   *    .setStreamHeartbeatIdleInterval(java.time.Duration) // optional {@link RpcServerConfig#streamHeartbeatIdleInterval() streamHeartbeatIdleInterval}
   *    .setMaxPerSessionErrorLogFrequency(java.time.Duration) // optional {@link RpcServerConfig#maxPerSessionErrorLogFrequency() maxPerSessionErrorLogFrequency}
   *    .build();
   * </pre>
   * @return A new ImmutableRpcServerConfig builder
   */
  public static Builder builder() {
    return new Builder();
  }

  private static final ImmutableRpcServerConfig DEFAULT_INSTANCE = intern(new ImmutableRpcServerConfig());

  /**
   * Returns canonical default instance of the kind.
   * @return A canonical instance
   */
  public static ImmutableRpcServerConfig defaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static ImmutableRpcServerConfig intern(ImmutableRpcServerConfig instance) {
    return DEFAULT_INSTANCE != null && DEFAULT_INSTANCE.equalTo(0, instance) ? DEFAULT_INSTANCE : instance;
  }

  /**
   * Builds instances of type {@link ImmutableRpcServerConfig ImmutableRpcServerConfig}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "RpcServerConfig", generator = "Immutables")
  @NotThreadSafe
  public static final class Builder implements RpcServerConfig.ConfigBuilder {
    private static final long INIT_BIT_EVENT_STREAM_BUFFER_EVENTS = 0x1L;
    private static final long INIT_BIT_EVENT_STREAM_BUFFER_BYTES = 0x2L;
    private long initBits = 0x3L;

    private @Nullable Duration eventStreamBufferWindow;
    private int eventStreamBufferEvents;
    private int eventStreamBufferBytes;
    private @Nullable Duration streamHeartbeatIdleInterval;
    private @Nullable Duration maxPerSessionErrorLogFrequency;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code RpcServerConfig} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @Override
    @CanIgnoreReturnValue 
    public final Builder from(RpcServerConfig instance) {
      Objects.requireNonNull(instance, "instance");
      setEventStreamBufferWindow(instance.eventStreamBufferWindow());
      setEventStreamBufferEvents(instance.eventStreamBufferEvents());
      setEventStreamBufferBytes(instance.eventStreamBufferBytes());
      setStreamHeartbeatIdleInterval(instance.streamHeartbeatIdleInterval());
      setMaxPerSessionErrorLogFrequency(instance.maxPerSessionErrorLogFrequency());
      return this;
    }

    /**
     * Initializes the value for the {@link RpcServerConfig#eventStreamBufferWindow() eventStreamBufferWindow} attribute.
     * @param eventStreamBufferWindow The value for eventStreamBufferWindow 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("eventStreamBufferWindow")
    @CanIgnoreReturnValue 
    public final Builder setEventStreamBufferWindow(Duration eventStreamBufferWindow) {
      this.eventStreamBufferWindow = Objects.requireNonNull(eventStreamBufferWindow, "eventStreamBufferWindow");
      return this;
    }

    /**
     * Initializes the value for the {@link RpcServerConfig#eventStreamBufferEvents() eventStreamBufferEvents} attribute.
     * @param eventStreamBufferEvents The value for eventStreamBufferEvents 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("eventStreamBufferEvents")
    @CanIgnoreReturnValue 
    public final Builder setEventStreamBufferEvents(int eventStreamBufferEvents) {
      this.eventStreamBufferEvents = eventStreamBufferEvents;
      initBits &= ~INIT_BIT_EVENT_STREAM_BUFFER_EVENTS;
      return this;
    }

    /**
     * Initializes the value for the {@link RpcServerConfig#eventStreamBufferBytes() eventStreamBufferBytes} attribute.
     * @param eventStreamBufferBytes The value for eventStreamBufferBytes 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("eventStreamBufferBytes")
    @CanIgnoreReturnValue 
    public final Builder setEventStreamBufferBytes(int eventStreamBufferBytes) {
      this.eventStreamBufferBytes = eventStreamBufferBytes;
      initBits &= ~INIT_BIT_EVENT_STREAM_BUFFER_BYTES;
      return this;
    }

    /**
     * Initializes the value for the {@link RpcServerConfig#streamHeartbeatIdleInterval() streamHeartbeatIdleInterval} attribute.
     * @param streamHeartbeatIdleInterval The value for streamHeartbeatIdleInterval 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("streamHeartbeatIdleInterval")
    @CanIgnoreReturnValue 
    public final Builder setStreamHeartbeatIdleInterval(Duration streamHeartbeatIdleInterval) {
      this.streamHeartbeatIdleInterval = Objects.requireNonNull(streamHeartbeatIdleInterval, "streamHeartbeatIdleInterval");
      return this;
    }

    /**
     * Initializes the value for the {@link RpcServerConfig#maxPerSessionErrorLogFrequency() maxPerSessionErrorLogFrequency} attribute.
     * @param maxPerSessionErrorLogFrequency The value for maxPerSessionErrorLogFrequency 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("maxPerSessionErrorLogFrequency")
    @CanIgnoreReturnValue 
    public final Builder setMaxPerSessionErrorLogFrequency(Duration maxPerSessionErrorLogFrequency) {
      this.maxPerSessionErrorLogFrequency = Objects.requireNonNull(maxPerSessionErrorLogFrequency, "maxPerSessionErrorLogFrequency");
      return this;
    }

    /**
     * Clears the value of all attributes of this builder.
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public Builder clear() {
      initBits = 0x3L;
      eventStreamBufferWindow = null;
      eventStreamBufferEvents = 0;
      eventStreamBufferBytes = 0;
      streamHeartbeatIdleInterval = null;
      maxPerSessionErrorLogFrequency = null;
      return this;
    }

    /**
     * Builds a new {@link ImmutableRpcServerConfig ImmutableRpcServerConfig}.
     * @return An immutable instance of RpcServerConfig
     */
    public ImmutableRpcServerConfig build() {
      return ImmutableRpcServerConfig.intern(new ImmutableRpcServerConfig(this));
    }

    private boolean isEventStreamBufferEventsSet() {
      return (initBits & INIT_BIT_EVENT_STREAM_BUFFER_EVENTS) == 0;
    }

    private boolean isEventStreamBufferBytesSet() {
      return (initBits & INIT_BIT_EVENT_STREAM_BUFFER_BYTES) == 0;
    }
    
    /**
     * @return Shimmed immutable object
     */
    public com.torronix.enterprise.immutables.Immutable toImmutable() {
      return build();
    }
    
  }
}
