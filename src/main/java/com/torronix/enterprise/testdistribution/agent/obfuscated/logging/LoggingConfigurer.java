/*
 * Fluent setup for an init call: the with-methods replace the file location and the root level,
 * and the builder returned by loggers edits the per-logger level map.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.logging;

import java.util.function.Consumer;

import org.apache.logging.log4j.Level;

/**
 * An interface used to configure the properties of Logging during setup in {@link Logging#init(Consumer)}.
 */
public interface LoggingConfigurer {

    LoggingConfigurer withLocation(LogFileLocation location);

    LoggingConfigurer withRootLevel(Level level);

    LoggerLevelsBuilder loggers();

    /**
     * Passes the builder to the consumer and returns this for chaining.
     */
    default LoggingConfigurer configureLoggers(Consumer<? super LoggerLevelsBuilder> config) {
        config.accept(loggers());
        return this;
    }

    interface LoggerLevelsBuilder {

        LoggerLevelsBuilder put(String name, Level level);

        LoggerLevelsBuilder remove(String name);

        LoggerLevelsBuilder clear();
    }
}
