/*
 * Applies a root level and per-logger levels on top of the parsed log4j2.xml. Each named logger
 * gets a non-additive logger config that copies the root's appenders, with the logger's level set
 * on each of them and the root as parent. The Log4j shutdown hook is switched off for this
 * configuration.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.logging;

import java.util.Map;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.AppenderRef;
import org.apache.logging.log4j.core.config.ConfigurationSource;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.config.xml.XmlConfiguration;

class LevelConfiguration extends XmlConfiguration {
    private final Map<String, Level> loggers;
    private final Level rootLevel;

    LevelConfiguration(Map<String, Level> loggers, Level rootLevel, LoggerContext loggerContext, ConfigurationSource configSource) {
        super(loggerContext, configSource);
        this.loggers = loggers;
        this.rootLevel = rootLevel;
    }

    @Override
    protected void doConfigure() {
        super.doConfigure();
        // Apply the configured root level
        getRootLogger().setLevel(rootLevel);
        loggers.forEach((name, level) -> {
            LoggerConfig loggerConfig = LoggerConfig.createLogger(false, level, name, null, new AppenderRef[0], null, this, null);
            for (AppenderRef ref : getRootLogger().getAppenderRefs()) {
                // Root appender refs are resolved by name; a ref without a matching appender is
                // logged and skipped, leaving that logger without it.
                Appender app = getAppender(ref.getRef());
                if (app != null) {
                    loggerConfig.addAppender(app, level, ref.getFilter());
                } else {
                    LOGGER.error("Unable to locate appender \"{}\" for logger config \"{}\"", ref.getRef(), loggerConfig);
                }
            }
            loggerConfig.setParent(getRootLogger());
            addLogger(name, loggerConfig);
        });
    }

    @Override
    public boolean isShutdownHookEnabled() {
        // Logging registers its own shutdown hook that shuts Log4J down
        return false;
    }
}
