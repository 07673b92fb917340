/*
 * Defines the agent's settled configuration as an Immutables value type, with the data held by the
 * generated ImmutableAgentConfig. create passes its arguments in order to the generated of. That
 * constructor rejects null for every attribute not marked @Nullable, and it copies capabilities
 * into an unmodifiable set in iteration order, rejecting null elements.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.config;

import com.torronix.enterprise.testdistribution.agent.obfuscated.cache.LocalFileCacheConfig;
import com.torronix.enterprise.testdistribution.agent.obfuscated.version.Version;
import com.torronix.enterprise.testdistribution.broker.protocol.model.AgentCapability;
import com.torronix.enterprise.testdistribution.broker.protocol.model.PoolId;
import com.torronix.enterprise.testdistribution.buildenv.BuildEnvironment;
import com.torronix.nullability.Nullable;

import java.net.URI;
import java.util.Set;

import org.immutables.value.Value;

@Value.Immutable
public interface AgentConfig {

    static AgentConfig create(Version version,
                              @Nullable String name,
                              Set<AgentCapability> capabilities,
                              URI serverUri,
                              String apiKey,
                              @Nullable PoolId poolId,
                              LocalFileCacheConfig localFileCacheConfig,
                              ReporterConfig progressReporterConfig,
                              BuildEnvironment buildEnvironment) {
        return ImmutableAgentConfig.of(version,
                name,
                capabilities,
                serverUri,
                apiKey,
                poolId,
                localFileCacheConfig,
                progressReporterConfig,
                buildEnvironment);
    }

    Version version();

    @Nullable
    String name();

    Set<AgentCapability> capabilities();

    URI serverUri();

    /**
     * Redacted keeps the key out of toString, which prints apiKey=<redacted>, while equals and
     * hashCode still include it.
     */
    @Value.Redacted
    String apiKey();

    @Nullable
    PoolId poolId();

    LocalFileCacheConfig localFileCacheConfig();

    ReporterConfig progressReporterConfig();

    BuildEnvironment buildEnvironment();
}
