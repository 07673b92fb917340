package com.torronix.enterprise.testdistribution.agent.obfuscated.config;

import com.torronix.enterprise.testdistribution.agent.obfuscated.cache.LocalFileCacheConfig;
import com.torronix.enterprise.testdistribution.agent.obfuscated.version.Version;
import com.torronix.enterprise.testdistribution.broker.protocol.model.AgentCapability;
import com.torronix.enterprise.testdistribution.broker.protocol.model.PoolId;
import com.torronix.enterprise.testdistribution.buildenv.BuildEnvironment;
import com.torronix.nullability.Nullable;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.annotation.CheckReturnValue;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;

import org.immutables.value.Generated;

/**
 * Immutable implementation of {@link AgentConfig}.
 * <p>
 * Use the static factory method to create immutable instances:
 * {@code ImmutableAgentConfig.of()}.
 */
@Generated(from = "AgentConfig", generator = "Immutables")
@ParametersAreNonnullByDefault
@CheckReturnValue
@SuppressFBWarnings
@Immutable
final class ImmutableAgentConfig implements AgentConfig {
  private final Version version;
  private final @Nullable String name;
  private final Set<AgentCapability> capabilities;
  private final URI serverUri;
  private final String apiKey;
  private final @Nullable PoolId poolId;
  private final LocalFileCacheConfig localFileCacheConfig;
  private final ReporterConfig progressReporterConfig;
  private final BuildEnvironment buildEnvironment;

  private ImmutableAgentConfig() {
    this.version = null;
    this.name = null;
    this.capabilities = null;
    this.serverUri = null;
    this.apiKey = null;
    this.poolId = null;
    this.localFileCacheConfig = null;
    this.progressReporterConfig = null;
    this.buildEnvironment = null;
  }

  private ImmutableAgentConfig(Version version, @Nullable String name, Iterable<? extends AgentCapability> capabilities, URI serverUri, String apiKey, @Nullable PoolId poolId, LocalFileCacheConfig localFileCacheConfig, ReporterConfig progressReporterConfig, BuildEnvironment buildEnvironment) {
    this.version = Objects.requireNonNull(version, "version");
    this.name = name;
    this.capabilities = toUnmodifiableSet(copyList(capabilities, true, false));
    this.serverUri = Objects.requireNonNull(serverUri, "serverUri");
    this.apiKey = Objects.requireNonNull(apiKey, "apiKey");
    this.poolId = poolId;
    this.localFileCacheConfig = Objects.requireNonNull(localFileCacheConfig, "localFileCacheConfig");
    this.progressReporterConfig = Objects.requireNonNull(progressReporterConfig, "progressReporterConfig");
    this.buildEnvironment = Objects.requireNonNull(buildEnvironment, "buildEnvironment");
  }

  /**
   * @return The value of the {@code version} attribute
   */
  @Override
  public Version version() {
    return version;
  }

  /**
   * @return The value of the {@code name} attribute
   */
  @Override
  public @Nullable String name() {
    return name;
  }

  /**
   * @return The value of the {@code capabilities} attribute
   */
  @Override
  public Set<AgentCapability> capabilities() {
    return capabilities;
  }

  /**
   * @return The value of the {@code serverUri} attribute
   */
  @Override
  public URI serverUri() {
    return serverUri;
  }

  /**
   * @return The value of the {@code apiKey} attribute
   */
  @Override
  public String apiKey() {
    return apiKey;
  }

  /**
   * @return The value of the {@code poolId} attribute
   */
  @Override
  public @Nullable PoolId poolId() {
    return poolId;
  }

  /**
   * @return The value of the {@code localFileCacheConfig} attribute
   */
  @Override
  public LocalFileCacheConfig localFileCacheConfig() {
    return localFileCacheConfig;
  }

  /**
   * @return The value of the {@code progressReporterConfig} attribute
   */
  @Override
  public ReporterConfig progressReporterConfig() {
    return progressReporterConfig;
  }

  /**
   * @return The value of the {@code buildEnvironment} attribute
   */
  @Override
  public BuildEnvironment buildEnvironment() {
    return buildEnvironment;
  }

  /**
   * This instance is equal to all instances of {@code ImmutableAgentConfig} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@javax.annotation.Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableAgentConfig
        && equalTo(0, (ImmutableAgentConfig) another);
  }

  private boolean equalTo(int synthetic, ImmutableAgentConfig another) {
    return version.equals(another.version)
        && Objects.equals(name, another.name)
        && capabilities.equals(another.capabilities)
        && serverUri.equals(another.serverUri)
        && apiKey.equals(another.apiKey)
        && Objects.equals(poolId, another.poolId)
        && localFileCacheConfig.equals(another.localFileCacheConfig)
        && progressReporterConfig.equals(another.progressReporterConfig)
        && buildEnvironment.equals(another.buildEnvironment);
  }

  /**
   * Computes a hash code from attributes: {@code version}, {@code name}, {@code capabilities}, {@code serverUri}, {@code apiKey}, {@code poolId}, {@code localFileCacheConfig}, {@code progressReporterConfig}, {@code buildEnvironment}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + version.hashCode();
    h += (h << 5) + Objects.hashCode(name);
    h += (h << 5) + capabilities.hashCode();
    h += (h << 5) + serverUri.hashCode();
    h += (h << 5) + apiKey.hashCode();
    h += (h << 5) + Objects.hashCode(poolId);
    h += (h << 5) + localFileCacheConfig.hashCode();
    h += (h << 5) + progressReporterConfig.hashCode();
    h += (h << 5) + buildEnvironment.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code AgentConfig} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "AgentConfig{"
        + "version=" + version
        + ", name=" + name
        + ", capabilities=" + capabilities
        + ", serverUri=" + serverUri
        + ", apiKey=<redacted>"
        + ", poolId=" + poolId
        + ", localFileCacheConfig=" + localFileCacheConfig
        + ", progressReporterConfig=" + progressReporterConfig
        + ", buildEnvironment=" + buildEnvironment
        + "}";
  }

  /**
   * Construct a new immutable {@code AgentConfig} instance.
   * @param version The value for the {@code version} attribute
   * @param name The value for the {@code name} attribute
   * @param capabilities The value for the {@code capabilities} attribute
   * @param serverUri The value for the {@code serverUri} attribute
   * @param apiKey The value for the {@code apiKey} attribute
   * @param poolId The value for the {@code poolId} attribute
   * @param localFileCacheConfig The value for the {@code localFileCacheConfig} attribute
   * @param progressReporterConfig The value for the {@code progressReporterConfig} attribute
   * @param buildEnvironment The value for the {@code buildEnvironment} attribute
   * @return An immutable AgentConfig instance
   */
  public static AgentConfig of(Version version, @Nullable String name, Set<AgentCapability> capabilities, URI serverUri, String apiKey, @Nullable PoolId poolId, LocalFileCacheConfig localFileCacheConfig, ReporterConfig progressReporterConfig, BuildEnvironment buildEnvironment) {
    return newInstance(version, name, capabilities, serverUri, apiKey, poolId, localFileCacheConfig, progressReporterConfig, buildEnvironment);
  }

  /**
   * Construct a new immutable {@code AgentConfig} instance.
   * @param version The value for the {@code version} attribute
   * @param name The value for the {@code name} attribute
   * @param capabilities The value for the {@code capabilities} attribute
   * @param serverUri The value for the {@code serverUri} attribute
   * @param apiKey The value for the {@code apiKey} attribute
   * @param poolId The value for the {@code poolId} attribute
   * @param localFileCacheConfig The value for the {@code localFileCacheConfig} attribute
   * @param progressReporterConfig The value for the {@code progressReporterConfig} attribute
   * @param buildEnvironment The value for the {@code buildEnvironment} attribute
   * @return An immutable AgentConfig instance
   */
  public static AgentConfig newInstance(Version version, @Nullable String name, Iterable<? extends AgentCapability> capabilities, URI serverUri, String apiKey, @Nullable PoolId poolId, LocalFileCacheConfig localFileCacheConfig, ReporterConfig progressReporterConfig, BuildEnvironment buildEnvironment) {
    return new ImmutableAgentConfig(version, name, capabilities, serverUri, apiKey, poolId, localFileCacheConfig, progressReporterConfig, buildEnvironment);
  }

  private static <T> List<T> copyList(Iterable<? extends T> iterable, boolean checkNulls, boolean skipNulls) {
    List<T> list;
    if (iterable instanceof Collection<?>) {
      int size = ((Collection<?>) iterable).size();
      if (size == 0) return Collections.emptyList();
      list = new ArrayList<>();
    } else {
      list = new ArrayList<>();
    }
    for (T element : iterable) {
      if (skipNulls && element == null) continue;
      if (checkNulls) Objects.requireNonNull(element, "element");
      list.add(element);
    }
    return list;
  }

  private static <T> Set<T> toUnmodifiableSet(List<T> list) {
    switch (list.size()) {
    case 0: return Collections.emptySet();
    case 1: return Collections.singleton(list.get(0));
    default: {
      Set<T> set = new LinkedHashSet<>(list.size());
      set.addAll(list);
      return Collections.unmodifiableSet(set);
    }
    }
  }
}
