/*
 * Hooks a Log4j appender into the live configuration of the current logger context and takes it
 * out again. attach starts the appender, then either adds it to the root logger and every existing
 * logger config (target "root") or creates a dedicated logger config for the named logger at the
 * given level. close undoes the same two cases. Both end with updateLoggers so existing loggers
 * pick up the change, and attach can run again on the same instance after each reconfiguration.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.logging;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.AppenderRef;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.LoggerConfig;

public final class AttachedAppender implements AutoCloseable {

    public final String loggerName;

    public final Appender appender;

    public final Level level;

    public AttachedAppender(String loggerName, Appender appender, Level level) {
        this.loggerName = loggerName;
        this.appender = appender;
        this.level = level;
    }

    void attach() {
        appender.start();

        // The configuration is read at call time, so after a reconfiguration the appender lands in
        // the new one.
        LoggerContext ctx = LoggerContext.getContext(false);
        Configuration config = ctx.getConfiguration();

        if (loggerName.equals("root")) {
            config.addAppender(appender);
            config.getRootLogger().addAppender(appender, null, null);
            config.getLoggers().values().forEach(loggerConfig -> loggerConfig.addAppender(appender, null, null));

        } else {
            final AppenderRef ref = AppenderRef.createAppenderRef(appender.getName(), null, null);
            final AppenderRef[] refs = {ref};
            // Non-additive logger config with location capture on: events for this logger reach
            // only its own appender, not the appenders of parent loggers.
            final LoggerConfig loggerConfig = LoggerConfig.createLogger(false, level, loggerName, "true", refs, null, config, null);
            config.addLogger(loggerName, loggerConfig);
            loggerConfig.addAppender(appender, null, null);
        }
        ctx.updateLoggers();
    }

    @Override
    public void close() {
        LoggerContext ctx = LoggerContext.getContext(false);
        Configuration config = ctx.getConfiguration();
        // "root" has no logger config of its own, so the appender is taken off root and every
        // logger config, as attach added it. A named target's whole logger config is removed,
        // including its level.
        if (loggerName.equals("root")) {
            config.getRootLogger().removeAppender(appender.getName());
            config.getLoggers().values().forEach(loggerConfig -> loggerConfig.removeAppender(appender.getName()));
        } else {
            config.removeLogger(loggerName);
        }
        ctx.updateLoggers();
    }
}
