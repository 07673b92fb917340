/*
 * Supplies picocli default values from environment variables, so each option with a long name can
 * be set through a prefixed variable instead of the command line. Help and version flags and
 * positional parameters get none. An empty variable counts as unset, which leaves the field's own
 * default in place.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.cli;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Strings;
import com.torronix.nullability.Nullable;

import java.util.Locale;
import java.util.Map;

import picocli.CommandLine;

class EnvDefaultValueProvider implements CommandLine.IDefaultValueProvider {

    @VisibleForTesting
    static final String ENV_PREFIX = "TEST_DISTRIBUTION_AGENT_";

    @VisibleForTesting
    static Map<String, String> env = System.getenv();

    @Nullable
    @Override
    public String defaultValue(CommandLine.Model.ArgSpec argSpec) {
        if (argSpec.isOption()) {
            CommandLine.Model.OptionSpec option = (CommandLine.Model.OptionSpec)argSpec;
            // longestName picks the long form, e.g. --server over -s, which maps to
            // TEST_DISTRIBUTION_AGENT_SERVER.
            return option.usageHelp() || option.versionHelp() ? null : envValue(option.longestName());
        } else {
            return null;
        }
    }

    // Maps an option such as --cache-dir to the environment variable TEST_DISTRIBUTION_AGENT_CACHE_DIR.
    @Nullable
    private static String envValue(String optionName) {
        if (optionName.startsWith("--")) {
            String suffix = optionName.substring(2).replace('-', '_').toUpperCase(Locale.ROOT);
            return Strings.emptyToNull(env.get(ENV_PREFIX + suffix));
        } else {
            return null;
        }
    }
}
