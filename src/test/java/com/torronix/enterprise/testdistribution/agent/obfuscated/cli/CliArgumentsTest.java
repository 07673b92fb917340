/*
 * Tests CliArguments.parse, built on picocli: options, help and version output, validation errors,
 * the deprecated registration key, and defaults taken from the environment. Each test replaces the
 * static EnvDefaultValueProvider.env with a fixed map so the real environment cannot supply
 * values, and restoreEnv puts System.getenv() back after each test because the field is shared.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.cli;

import com.torronix.enterprise.testdistribution.broker.protocol.model.AgentCapability;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import picocli.CommandLine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CliArgumentsTest {

    /**
     * Collects what help and version print, so the tests can read it.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    @AfterEach
    void restoreEnv() {
        EnvDefaultValueProvider.env = System.getenv();
    }

    private CliArguments parse(String... args) {
        // orElseThrow because parse returns empty when it only printed help or version.
        return CliArguments.parse(args, new PrintStream(out, true, StandardCharsets.UTF_8)).orElseThrow();
    }

    @Test
    void parsesOptions() {
        EnvDefaultValueProvider.env = Map.of();
        // Two -c options are merged into one list.
        CliArguments args = parse("-s", "http://127.0.0.1:1", "-k", "key", "-p", "abcdefgh", "-c", "jdk=11,os=linux", "-c", "jdk=8", "--cache-cleanup=false");

        assertEquals("key", args.auth.resolvedKey());
        assertEquals("abcdefgh", args.poolId.getValue());
        // The expected order puts jdk=8 before jdk=11, so capabilities are not sorted as plain
        // strings.
        assertEquals(List.of("jdk=8", "jdk=11", "os=linux"), args.capabilities.stream().map(AgentCapability::asString).toList());
        assertEquals(false, args.cacheCleanup);
        assertEquals(List.of(), args.deprecationWarnings());
    }

    @Test
    void helpAndVersionPrintAndReturnEmpty() {
        EnvDefaultValueProvider.env = Map.of();
        PrintStream print = new PrintStream(out, true, StandardCharsets.UTF_8);

        assertTrue(CliArguments.parse(new String[] {"--help"}, print).isEmpty());
        assertTrue(out.toString(StandardCharsets.UTF_8).contains("--api-key"));
        out.reset();
        assertTrue(CliArguments.parse(new String[] {"--version"}, print).isEmpty());
        assertTrue(out.toString(StandardCharsets.UTF_8).contains("JVM: " + System.getProperty("java.version")));
    }

    @Test
    void refusesMissingKeyAndBadValues() {
        EnvDefaultValueProvider.env = Map.of();

        // A missing key fails with IllegalArgumentException, not picocli's exception. A pool id of
        // five characters is refused where eight are accepted, and a capability with two "=" is
        // refused.
        assertThrows(IllegalArgumentException.class, () -> parse("-s", "http://127.0.0.1:1"));
        assertThrows(CommandLine.ParameterException.class, () -> parse("-s", "http://127.0.0.1:1", "-k", "key", "-p", "short"));
        assertThrows(CommandLine.ParameterException.class, () -> parse("-s", "http://127.0.0.1:1", "-k", "key", "-c", "a=b=c"));
    }

    @Test
    void registrationKeyIsDeprecated() {
        EnvDefaultValueProvider.env = Map.of();
        // -r still sets the key but adds one warning that names --registration-key.
        CliArguments args = parse("-s", "http://127.0.0.1:1", "-r", "old");

        assertEquals("old", args.auth.resolvedKey());
        assertEquals(1, args.deprecationWarnings().size());
        assertTrue(args.deprecationWarnings().get(0).contains("--registration-key"));
    }

    @Test
    void takesDefaultsFromEnvironment() {
        // The map supplies the server, key and cache dir. An empty name entry cannot win here,
        // because -n is given on the command line.
        EnvDefaultValueProvider.env = Map.of(
            "TEST_DISTRIBUTION_AGENT_SERVER", "http://127.0.0.1:2",
            "TEST_DISTRIBUTION_AGENT_API_KEY", "env-key",
            "TEST_DISTRIBUTION_AGENT_CACHE_DIR", "/tmp/env-cache",
            "TEST_DISTRIBUTION_AGENT_NAME", "",
            "TEST_DISTRIBUTION_AGENT_VERSION", "1.2");
        CliArguments args = parse("-n", "explicit");

        assertEquals("http://127.0.0.1:2", args.serverUrl);
        assertEquals("env-key", args.auth.resolvedKey());
        assertEquals(Paths.get("/tmp/env-cache"), args.cacheDir);
        // An explicit option takes precedence over the environment default.
        assertEquals("explicit", args.agentName);
    }
}
