/*
 * Parses a real command line with CliArguments and checks that AgentConfigFactory carries each
 * option into AgentConfig, and that explicit capabilities are joined with those detected for the
 * running host instead of replacing them.
 */
package com.torronix.enterprise.testdistribution.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.torronix.enterprise.testdistribution.agent.obfuscated.cli.CliArguments;
import com.torronix.enterprise.testdistribution.agent.obfuscated.cli.VersionProvider;
import com.torronix.enterprise.testdistribution.agent.obfuscated.config.AgentConfig;
import com.torronix.enterprise.testdistribution.broker.protocol.model.AgentCapability;
import com.torronix.enterprise.testdistribution.buildenv.jvm.JavaVersion;
import com.torronix.enterprise.testdistribution.buildenv.os.OperatingSystem;

import java.net.URI;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

class AgentConfigFactoryTest {

    @Test
    void buildsTheConfigFromTheOptionsAndMergesExplicitWithDetectedCapabilities() {
        // "-r" is the deprecated key option, "-c" takes a comma-separated list, and
        // "--cache-cleanup=false" must reach the local file cache config.
        CliArguments cliArgs = CliArguments.parse(new String[]{"-s", "http://localhost:8080", "-r", "key", "-p", "abcdefgh",
            "-n", "agent-1", "-c", "os=foo,jdk=8", "--cache-cleanup=false"}, System.err).orElseThrow();

        AgentConfig config = AgentConfigFactory.createAgentConfig(cliArgs);

        // The explicit os=foo and jdk=8 sit next to the detected OS and JDK values; because a
        // TreeSet removes duplicates, the set still matches when the host itself runs JDK 8.
        Set<AgentCapability> expected = new TreeSet<>(AgentCapability.parseAll("os=foo", "jdk=8",
            "os=" + Objects.requireNonNull(OperatingSystem.current()).getShortName(), "jdk=" + JavaVersion.current().getMajorVersion()));
        assertEquals(expected, config.capabilities());
        assertEquals(VersionProvider.readVersion(), config.version());
        assertEquals(URI.create("http://localhost:8080"), config.serverUri());
        assertEquals("key", config.apiKey());
        assertEquals("abcdefgh", Objects.requireNonNull(config.poolId()).getValue());
        assertEquals("agent-1", config.name());
        assertFalse(config.localFileCacheConfig().getCleanupEnabled());
    }
}
