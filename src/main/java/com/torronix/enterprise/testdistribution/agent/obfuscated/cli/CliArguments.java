/*
 * Declares the agent's command-line options as picocli-annotated public fields and parses them
 * into one instance. Values missing from the command line may come from environment variables
 * through EnvDefaultValueProvider, and version text comes from VersionProvider. parse fills a
 * fresh instance and returns empty after printing help or version. Otherwise it checks that a key
 * was given before returning the result. Callers read deprecationWarnings afterwards to report use
 * of the older registration key.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.cli;

import com.google.common.base.MoreObjects;
import com.torronix.enterprise.testdistribution.broker.protocol.model.AgentCapability;
import com.torronix.enterprise.testdistribution.broker.protocol.model.PoolId;
import com.torronix.nullability.Nullable;

import java.io.PrintStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.SortedSet;
import java.util.TreeSet;

import picocli.CommandLine;

/**
 * showDefaultValues makes help list each option's default, and sortOptions = false keeps options
 * in the order the fields are declared below.
 */
@CommandLine.Command(
        name = "gradle-enterprise-test-distribution-agent",
        description = "The Gradle Enterprise test distribution agent executes tests triggered from the Gradle Enterprise test distribution Gradle plugin or Gradle Enterprise Maven extension on remote machines.",
        versionProvider = VersionProvider.class,
        defaultValueProvider = EnvDefaultValueProvider.class,
        descriptionHeading = "%n",
        optionListHeading = "%n@|bold OPTIONS|@%n",
        showDefaultValues = true,
        sortOptions = false,
        footerHeading = "%n@|bold DOCUMENTATION|@%n",
        footer = "https://docs.torronix.com/enterprise/test-distribution-agent/"
)
public final class CliArguments {

    @CommandLine.Option(names = {"-s", "--server"}, description = "The URL of the Gradle Enterprise server the agent should connect to", required = true, paramLabel = "URL")
    public String serverUrl;

    /**
     * With arity 0..1, a bare --allow-untrusted sets true and --allow-untrusted=false sets false;
     * without the option the field stays false.
     */
    @CommandLine.Option(names = "--allow-untrusted", description = "Allow/forbid connecting to servers with untrusted (e.g. self signed) SSL certificates", arity = "0..1", paramLabel = "ALLOWED", showDefaultValue = CommandLine.Help.Visibility.ALWAYS)
    public boolean allowUntrusted;

    /**
     * With picocli's default group settings the two key options are mutually exclusive, and the
     * group itself is optional, so AuthOptions.validate in parse checks that one is present.
     */
    @CommandLine.ArgGroup
    public AuthOptions auth = new AuthOptions();

    @CommandLine.Option(names = {"-p", "--pool"}, description = "The identifier of the pool to which the agent should be assigned", converter = PoolIdConverter.class, paramLabel = "ID")
    @Nullable
    public PoolId poolId;

    @CommandLine.Option(names = {"-n", "--name"}, description = "Descriptive agent name", paramLabel = "NAME")
    @Nullable
    public String agentName;

    public static class AuthOptions {
        @CommandLine.Option(names = {"-k", "--api-key"}, description = "The API key to use for authenticating with the Gradle Enterprise server", paramLabel = "KEY")
        @Nullable
        private String apiKey;

        /**
         * Hidden from help output yet still accepted; deprecationWarnings reports its use.
         */
        @CommandLine.Option(names = {"-r", "--registration-key"}, description = "The registration key to use for authenticating with the Gradle Enterprise server", paramLabel = "KEY", hidden = true)
        @Nullable
        private String registrationKey;

        /**
         * The message names only --api-key, since the registration key option is hidden.
         */
        public void validate() {
            if (apiKey == null && registrationKey == null) {
                throw new IllegalArgumentException("Missing required option: '--api-key=KEY'");
            }
        }

        // Prefers the API key over the deprecated registration key.
        public String resolvedKey() {
            // Once validate has passed, one key is non-null, so firstNonNull, which throws when
            // both are null, returns normally.
            return MoreObjects.firstNonNull(apiKey, registrationKey);
        }
    }

    /**
     * Tokens are split on commas and converted one by one; e.g. -c a,b,a yields three conversions,
     * and entries the sorted set orders as equal collapse into one.
     */
    @CommandLine.Option(names = {"-c", "--capabilities"}, description = "Comma-separated list of agent capabilities to match against build requirements", converter = AgentCapabilityConverter.class, split = ",", paramLabel = "CAPABILITY")
    public SortedSet<AgentCapability> capabilities = new TreeSet<>();

    @CommandLine.Option(names = "--cache-dir", description = "Directory to use for the local file cache", paramLabel = "PATH")
    public Path cacheDir = Paths.get(System.getProperty("user.home"), ".gradle-enterprise-test-distribution-agent", "file-cache");

    /**
     * fallbackValue true means a bare --cache-cleanup enables it; cleanup stays on unless
     * --cache-cleanup=false is given.
     */
    @CommandLine.Option(names = "--cache-cleanup", description = "Enable/disable cleanup of the local file cache", arity = "0..1", fallbackValue = "true", paramLabel = "ENABLED", showDefaultValue = CommandLine.Help.Visibility.ALWAYS)
    public boolean cacheCleanup = true;

    /**
     * Durations use ISO-8601 form, parsed by picocli: P1D is one day, and P7D below is seven days.
     */
    @CommandLine.Option(names = "--cache-cleanup-interval", description = "Interval in which the local file cache should be cleaned up", paramLabel = "DURATION", defaultValue = "P1D")
    public Duration cacheCleanupInterval;

    @CommandLine.Option(names = "--cache-retention-period", description = "Period for which entries in the local file cache should be retained", paramLabel = "DURATION", defaultValue = "P7D")
    public Duration cacheRetentionPeriod;

    /**
     * picocli skips required-option checks when a help flag is set, so -h works without --server.
     */
    @CommandLine.Option(names = {"-h", "--help"}, description = "Show this help message and exit", usageHelp = true)
    public boolean usageHelp;

    @CommandLine.Option(names = "--version", description = "Print version information and exit", versionHelp = true)
    public boolean versionHelp;

    @CommandLine.Option(names = "--debug", description = "Enable/disable debug logging", arity = "0..1", paramLabel = "ENABLED", showDefaultValue = CommandLine.Help.Visibility.ALWAYS)
    public boolean debug;

    /**
     * Bad options or values make parseArgs throw picocli's ParameterException to the caller. Help
     * takes precedence over version when both are given.
     */
    public static Optional<CliArguments> parse(String[] args, PrintStream out) {
        CliArguments cliArgs = new CliArguments();

        CommandLine commandLine = new CommandLine(cliArgs);
        commandLine.parseArgs(args);

        if (commandLine.isUsageHelpRequested()) {
            commandLine.usage(out);
            return Optional.empty();
        }

        if (commandLine.isVersionHelpRequested()) {
            commandLine.printVersionHelp(out);
            return Optional.empty();
        }

        // Runs last so that help and version output never need a key; throws
        // IllegalArgumentException when neither key is set.
        cliArgs.auth.validate();
        return Optional.of(cliArgs);
    }

    /**
     * Returns at most one warning, only when a registration key was supplied; the variable names
     * quoted match what EnvDefaultValueProvider derives from the long option names.
     */
    public List<String> deprecationWarnings() {
        if (auth.registrationKey != null) {
            return List.of("The --registration-key / -r option (env: TEST_DISTRIBUTION_AGENT_REGISTRATION_KEY) is deprecated. " +
                    "Please use --api-key / -k (env: TEST_DISTRIBUTION_AGENT_API_KEY) instead.");
        }
        return Collections.emptyList();
    }
}
