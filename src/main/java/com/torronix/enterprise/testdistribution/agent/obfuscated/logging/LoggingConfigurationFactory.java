/*
 * Log4j XML configuration factory that carries the chosen root level, logger levels, async
 * expectation and optional log file location. It returns a file-logging configuration when a
 * location is given and a levels-only one otherwise. It also holds the rollover property keys,
 * their defaults and the console appender names shared with the file configuration.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.logging;

import com.torronix.nullability.Nullable;

import java.net.URI;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.ConfigurationSource;
import org.apache.logging.log4j.core.config.xml.XmlConfigurationFactory;

final class LoggingConfigurationFactory extends XmlConfigurationFactory {

    /**
     * Prefix of the system properties used as fallbacks, e.g. logs.maxRolloverAge.
     */
    static final String PROPERTY_PREFIX = "logs.";

    static final String MAX_ROLLOVER_AGE_KEY = "maxRolloverAge";
    /**
     * The age and the two sizes are strings in Log4j's duration and file-size syntax and are
     * parsed when the file appender is built.
     */
    static final String DEFAULT_MAX_ROLLOVER_AGE = "30d";

    static final String MAX_ROLLOVER_TOTAL_SIZE_KEY = "maxRolloverTotalLogSize";
    static final String DEFAULT_MAX_ROLLOVER_TOTAL_SIZE = "100MB";

    static final String MAX_ROLLOVER_SIZE_KEY = "maxRolloverLogSize";
    static final String DEFAULT_MAX_ROLLOVER_SIZE = "95MB";

    /**
     * The exact appender names log4j2.xml must define.
     */
    static final List<String> STANDARD_STREAMS = Arrays.asList("stderr", "stdout");

    private final Level rootLevel;
    private final boolean expectAsync;

    @Nullable
    private final LogFileLocation logFileLocation;

    private final Map<String, Level> loggers;

    LoggingConfigurationFactory(Level rootLevel, boolean expectAsync, Map<String, Level> loggers, @Nullable LogFileLocation logFileLocation) {
        this.rootLevel = rootLevel;
        this.expectAsync = expectAsync;
        this.logFileLocation = logFileLocation;
        this.loggers = loggers;
    }

    @Override
    public Configuration getConfiguration(LoggerContext loggerContext, String name, URI configLocation, ClassLoader loader) {
        // Ignores the requested location and always resolves log4j2.xml.
        return super.getConfiguration(loggerContext, name, URI.create("log4j2.xml"), loader);
    }

    @Override
    public Configuration getConfiguration(LoggerContext loggerContext, ConfigurationSource source) {
        if (logFileLocation == null) {
            return new LevelConfiguration(loggers, rootLevel, loggerContext, source);
        } else {
            return new FileLoggingConfiguration(expectAsync, logFileLocation, loggers, rootLevel, loggerContext, source);
        }
    }
}
