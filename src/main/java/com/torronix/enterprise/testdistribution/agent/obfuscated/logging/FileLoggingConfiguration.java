/*
 * Extends the level-based XML configuration with a rolling, gzip-compressed log file. After the
 * parent parses the XML and applies levels, doConfigure checks the appender set and the context
 * type. It then builds the file appender with the layout of an existing appender and attaches it
 * to each logger config that already has appenders. Rollover limits come from configuration
 * variables or "logs."-prefixed system properties. When GE_LOG_FILE_DIRECTORY is unset, the
 * console appenders are removed, so output goes only to the file.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.logging;

import static com.torronix.enterprise.testdistribution.agent.obfuscated.logging.LoggingConfigurationFactory.*;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.RollingRandomAccessFileAppender;
import org.apache.logging.log4j.core.appender.rolling.CompositeTriggeringPolicy;
import org.apache.logging.log4j.core.appender.rolling.DefaultRolloverStrategy;
import org.apache.logging.log4j.core.appender.rolling.RolloverStrategy;
import org.apache.logging.log4j.core.appender.rolling.SizeBasedTriggeringPolicy;
import org.apache.logging.log4j.core.appender.rolling.TimeBasedTriggeringPolicy;
import org.apache.logging.log4j.core.appender.rolling.TriggeringPolicy;
import org.apache.logging.log4j.core.appender.rolling.action.Action;
import org.apache.logging.log4j.core.appender.rolling.action.DeleteAction;
import org.apache.logging.log4j.core.appender.rolling.action.Duration;
import org.apache.logging.log4j.core.appender.rolling.action.IfAccumulatedFileSize;
import org.apache.logging.log4j.core.appender.rolling.action.IfAny;
import org.apache.logging.log4j.core.appender.rolling.action.IfFileName;
import org.apache.logging.log4j.core.appender.rolling.action.IfLastModified;
import org.apache.logging.log4j.core.appender.rolling.action.PathCondition;
import org.apache.logging.log4j.core.async.AsyncLoggerContext;
import org.apache.logging.log4j.core.config.ConfigurationException;
import org.apache.logging.log4j.core.config.ConfigurationSource;
import org.apache.logging.log4j.util.Strings;

class FileLoggingConfiguration extends LevelConfiguration {

    private final boolean expectAsync;
    private final LogFileLocation logFileLocation;

    FileLoggingConfiguration(boolean expectAsync, LogFileLocation logFileLocation, Map<String, Level> loggers, Level rootLevel, LoggerContext loggerContext, ConfigurationSource configSource) {
        super(loggers, rootLevel, loggerContext, configSource);
        this.expectAsync = expectAsync;
        this.logFileLocation = logFileLocation;
    }

    @Override
    protected void doConfigure() {
        // Must run first: the appenders and logger configs checked and extended below exist only
        // after the XML and levels are applied.
        super.doConfigure();

        validateAppenders();

        // Validation leaves exactly two appenders, so next() cannot fail; the file appender shares
        // the layout of whichever comes first in the map.
        Appender sampleAppender = getAppenders().values().iterator().next();
        Layout<? extends Serializable> layout = sampleAppender.getLayout();

        Appender fileAppender = createFileAppender(layout);

        addAppender(fileAppender);
        getLoggers().values().stream()
            .filter(l -> !l.getAppenders().isEmpty())
            .forEach(l -> l.addAppender(fileAppender, null, null));

        // Only the directory variable is checked: when it is set, stdout and stderr stay alongside
        // the file; when it is absent, removeAppender drops both.
        if (System.getenv("GE_LOG_FILE_DIRECTORY") == null) {
            STANDARD_STREAMS.forEach(this::removeAppender);
        }
    }

    /**
     * Looks in the configuration's variables first, then in the system property "logs." plus the
     * key, then uses the default; e.g. maxRolloverLogSize with nothing set gives "95MB".
     */
    private String lookupProperty(String variableName, String defaultValue) {
        String variable = this.getStrSubstitutor().getVariableResolver().lookup(variableName);
        if (Strings.isBlank(variable)) {
            variable = System.getProperty(PROPERTY_PREFIX + variableName, defaultValue);
        }
        return variable;
    }

    private Appender createFileAppender(Layout<? extends Serializable> layout) {
        final String logBaseName = logFileLocation.baseName;
        final String logDirectory = logFileLocation.directory;
        final String maxRolloverLogSize = lookupProperty(MAX_ROLLOVER_SIZE_KEY, DEFAULT_MAX_ROLLOVER_SIZE);
        final String maxRolloverTotalLogSize = lookupProperty(MAX_ROLLOVER_TOTAL_SIZE_KEY, DEFAULT_MAX_ROLLOVER_TOTAL_SIZE);
        final String maxRolloverAge = lookupProperty(MAX_ROLLOVER_AGE_KEY, DEFAULT_MAX_ROLLOVER_AGE);

        final TriggeringPolicy timePolicy = TimeBasedTriggeringPolicy.newBuilder()
            .withInterval(1) // Rollover every 1 day (see pattern)
            .withModulate(true) // At the start of the time window
            .build();
        // Together with the daily policy in the composite below, a rollover happens as soon as
        // either the size limit or the new day is reached.
        final SizeBasedTriggeringPolicy sizePolicy = SizeBasedTriggeringPolicy.createPolicy(maxRolloverLogSize);

        // Matches archives of this base name that are older than the maximum age or that push the
        // running total of visited file sizes past the maximum total size; either condition alone
        // is enough.
        final PathCondition deleteConditions = IfFileName.createNameCondition(
            logBaseName + "-*.log.gz",
            null,
            IfAny.createOrCondition(
                IfLastModified.createAgeCondition(Duration.parse(maxRolloverAge)),
                IfAccumulatedFileSize.createFileSizeCondition(maxRolloverTotalLogSize)
            )
        );
        // Runs on each rollover and scans the log directory only (depth 1, links not followed, not
        // in test mode).
        final DeleteAction deleteAction = DeleteAction.createDeleteAction(logDirectory, false, 1, false, null, new PathCondition[]{deleteConditions}, null, this);

        final RolloverStrategy strategy = DefaultRolloverStrategy.newBuilder()
            .withCustomActions(new Action[]{deleteAction})
            .withConfig(this)
            .build();

        // The active file is <dir>/<base>.log; archives get the date plus a three-digit counter so
        // several rollovers on the same day stay distinct, and the .gz suffix makes the strategy
        // compress them. Write errors are not thrown to the logging caller.
        return RollingRandomAccessFileAppender.newBuilder()
            .withFileName(logDirectory + "/" + logBaseName + ".log")
            .withFilePattern(logDirectory + "/" + logBaseName + "-%d{yyyy-MM-dd}-%03i.log.gz")
            .withAppend(true)
            .setName("DEFAULT")
            .withBufferedIo(true)
            .withImmediateFlush(true)
            .withPolicy(CompositeTriggeringPolicy.createPolicy(sizePolicy, timePolicy))
            .withStrategy(strategy)
            .setLayout(layout)
            .setIgnoreExceptions(true)
            .withAdvertise(false)
            .setConfiguration(this)
            .build();
    }

    /**
     * The XML must define exactly the appenders stderr and stdout, compared as sets; an extra or
     * missing one throws with both name sets in the message. When async is expected, the context
     * must be an AsyncLoggerContext, which the production selector set in Logging provides.
     */
    private void validateAppenders() {
        Set<String> appenderNames = new HashSet<>(getAppenders().keySet());
        if (!appenderNames.equals(new HashSet<>(STANDARD_STREAMS))) {
            throw new ConfigurationException(String.format("Expected configured logging appenders %s but found %s.", STANDARD_STREAMS, appenderNames));
        }
        if (expectAsync && !(getLoggerContext() instanceof AsyncLoggerContext)) {
            throw new ConfigurationException("Expected async logger context");
        }
    }
}
