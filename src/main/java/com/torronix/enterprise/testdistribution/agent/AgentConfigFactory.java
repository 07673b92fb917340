/*
 * Turns parsed command-line arguments into the AgentConfig that the rest of the agent runs on.
 * createAgentConfig reads the agent version and the current build environment once, merges the
 * explicitly requested capabilities with those derived from that environment, parses the server
 * URL and builds the file cache settings from the cache arguments. It then passes all of these,
 * together with default reporter settings and the environment itself, to AgentConfig.create.
 */
package com.torronix.enterprise.testdistribution.agent;

import com.torronix.enterprise.testdistribution.agent.obfuscated.cache.LocalFileCacheConfig;
import com.torronix.enterprise.testdistribution.agent.obfuscated.cli.CliArguments;
import com.torronix.enterprise.testdistribution.agent.obfuscated.cli.VersionProvider;
import com.torronix.enterprise.testdistribution.agent.obfuscated.config.AgentConfig;
import com.torronix.enterprise.testdistribution.agent.obfuscated.config.ReporterConfig;
import com.torronix.enterprise.testdistribution.agent.obfuscated.version.Version;
import com.torronix.enterprise.testdistribution.broker.protocol.model.AgentCapability;
import com.torronix.enterprise.testdistribution.buildenv.BuildEnvironment;
import com.torronix.enterprise.testdistribution.buildenv.DefaultBuildEnvironment;

import java.net.URI;
import java.util.Set;
import java.util.TreeSet;

class AgentConfigFactory {
    static AgentConfig createAgentConfig(CliArguments cliArgs) {
        final Version version = VersionProvider.readVersion();
        final DefaultBuildEnvironment buildEnvironment = DefaultBuildEnvironment.current();
        // The same environment snapshot feeds both the capability merge and the final config, so
        // both see identical operating system and JDK data.
        final Set<AgentCapability> capabilities = mergeCapabilities(buildEnvironment, cliArgs.capabilities);
        // URI.create throws IllegalArgumentException on a malformed server URL, which aborts
        // config creation before any connection is attempted.
        final URI serverUri = URI.create(cliArgs.serverUrl);
        LocalFileCacheConfig cacheConfig = LocalFileCacheConfig.of(
            cliArgs.cacheDir,
            cliArgs.cacheCleanup,
            cliArgs.cacheCleanupInterval,
            cliArgs.cacheRetentionPeriod);
        final ReporterConfig reporterConfig = ReporterConfig.defaults();
        return AgentConfig.create(version,
            cliArgs.agentName,
            capabilities,
            serverUri,
            cliArgs.auth.resolvedKey(),
            cliArgs.poolId,
            cacheConfig,
            reporterConfig,
            buildEnvironment);
    }

    private static Set<AgentCapability> mergeCapabilities(BuildEnvironment buildEnvironment, Set<AgentCapability> explicitCapabilities) {
        // Copying into a TreeSet gives a sorted union without duplicates: a capability passed on
        // the command line that the environment also reports appears only once.
        Set<AgentCapability> capabilities = new TreeSet<>(explicitCapabilities);
        capabilities.addAll(BuildEnvironmentCapabilities.capabilitiesFor(buildEnvironment));
        return capabilities;
    }
}
