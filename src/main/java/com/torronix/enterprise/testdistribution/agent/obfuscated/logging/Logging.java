/*
 * Sets up Log4j for the process. The first init fixes testing or production mode, installs the JVM
 * shutdown hook and the context selector. Every init routes java.util.logging into Log4j and
 * builds and applies a fresh configuration. Static copy-on-write lists hold shutdown callbacks,
 * which run before Log4j shuts down, and attached appenders, which are re-attached after every
 * reconfiguration.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.logging;

import com.torronix.nullability.Nullable;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.Logger;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.async.AsyncLoggerContextSelector;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.ConfigurationSource;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.impl.Log4jContextFactory;
import org.apache.logging.log4j.core.selector.ClassLoaderContextSelector;
import org.slf4j.LoggerFactory;

public final class Logging {

    /**
     * The property prefix for configuring default or explicit log levels.
     */
    private static final String LEVEL_PROPERTY_PREFIX = "logging.level.";

    private enum InitType {
        TESTING,
        PRODUCTION
    }

    /**
     * Set by the first init and never changed; it picks the context selector and whether an async
     * context is expected.
     */
    @Nullable
    private static InitType currentInitType;
    /**
     * Mode of the most recent init, used only to make repeated testing inits a no-op.
     */
    @Nullable
    private static InitType lastInitType;

    public interface ShutdownCallback {
        void execute() throws Exception;
    }

    /**
     * Copy-on-write lists let the shutdown thread and re-attachment iterate while other threads
     * add or remove entries.
     */
    private static final List<ShutdownCallback> shutdownHooks = new CopyOnWriteArrayList<>();
    private static final List<AttachedAppender> attachedAppenders = new CopyOnWriteArrayList<>();

    public static void initForTesting() {
        doInit(InitType.TESTING, c -> {});
    }

    public static void initForProduction() {
        init(c -> {});
    }

    public static synchronized void init(Consumer<? super LoggingConfigurer> config) {
        doInit(InitType.PRODUCTION, config);
    }

    public static AutoCloseable addShutdownHook(ShutdownCallback shutdownHook) {
        shutdownHooks.add(shutdownHook);
        return () -> shutdownHooks.remove(shutdownHook);
    }

    /**
     * The appender is listed before attaching so later reconfigurations re-attach it; closing the
     * handle unlists it first, then detaches it.
     */
    public static AutoCloseable attachAppender(String loggerName, Level level, Appender appender) {
        AttachedAppender attachedAppender = new AttachedAppender(loggerName, appender, level);
        attachedAppenders.add(attachedAppender);
        attachedAppender.attach();
        return () -> {
            attachedAppenders.remove(attachedAppender);
            attachedAppender.close();
        };
    }

    /**
     * Example: initForTesting then init(...) leaves the current mode TESTING and the last
     * PRODUCTION, so the production settings apply with a synchronous context. A later
     * initForTesting then reconfigures with defaults. Testing init after a first production init
     * throws.
     */
    private static synchronized void doInit(InitType initType, Consumer<? super LoggingConfigurer> config) {
        if (initType == InitType.TESTING) {
            if (lastInitType == InitType.TESTING) {
                // repeated init for testing is a no-op
                return;
            }
            if (currentInitType == InitType.PRODUCTION) {
                throw new UnsupportedOperationException("Cannot init for testing after init-ing for production");
            }
        }

        if (currentInitType == null) {
            currentInitType = initType;
            installShutdownHook();
        }

        lastInitType = initType;

        configureJulBridge();
        // Async follows the first mode, not this call's, so it matches the selector installed by
        // the first call.
        reconfigure(currentInitType == InitType.PRODUCTION, config);

        LoggerFactory.getLogger(Logging.class);
    }

    private static void installShutdownHook() {
        Runtime.getRuntime().addShutdownHook(new Thread("logging-shutdown") {
            @Override
            public void run() {
                for (ShutdownCallback shutdownCallback : shutdownHooks) {
                    try {
                        shutdownCallback.execute();
                    } catch (Throwable e) {
                        LoggerFactory.getLogger(Logging.class).warn("Error during shutdown", e);
                    }
                }
                // Log4J will stop all loggers and appenders
                LogManager.shutdown();
            }
        });
        // The factory is set before reconfigure obtains any context. Production uses async
        // loggers, which FileLoggingConfiguration then requires.
        LogManager.setFactory(new Log4jContextFactory(
            currentInitType == InitType.PRODUCTION ? new AsyncLoggerContextSelector() : new ClassLoaderContextSelector()
        ));
    }

    private static void reconfigure(boolean useAsync, Consumer<? super LoggingConfigurer> config) {
        Configuration configuration = createConfiguration(useAsync, config);
        Configurator.reconfigure(configuration);
        // Configurator.reconfigure replaces the whole configuration and drops appenders added at
        // runtime, so each listed appender is attached again in list order.
        attachedAppenders.forEach(AttachedAppender::attach);
    }

    private static Configuration createConfiguration(boolean useAsync, Consumer<? super LoggingConfigurer> config) {
        DefaultLoggingConfig configObj = new DefaultLoggingConfig();
        config.accept(configObj);
        LoggingConfigurationFactory factory = new LoggingConfigurationFactory(
            configObj.rootLevel,
            useAsync,
            configObj.loggingLevels,
            configObj.location
        );
        // Always loads log4j2.xml through this class's class loader; the factory decides whether a
        // file appender is added on top.
        ConfigurationSource source = ConfigurationSource.fromResource("log4j2.xml", Logging.class.getClassLoader());
        return factory.getConfiguration(LoggerContext.getContext(false), source);
    }

    private static void configureJulBridge() {
        // Route JUL through Log4j
        System.setProperty("java.util.logging.manager", "org.apache.logging.log4j.jul.LogManager");
        Logger rootLogger = java.util.logging.LogManager.getLogManager().getLogger("");
        Handler[] handlers = rootLogger.getHandlers();
        // The JUL root logger and its current handlers only pass SEVERE records.
        rootLogger.setLevel(java.util.logging.Level.SEVERE);
        for (Handler h : handlers) {
            h.setLevel(java.util.logging.Level.SEVERE);
        }
    }

    private static class DefaultLoggingConfig implements LoggingConfigurer {

        /**
         * Starts from the defaults plus system-property overrides; the consumer given to init then
         * edits this map.
         */
        private final Map<String, Level> loggingLevels = defaultLoggingLevels();
        @Nullable
        private LogFileLocation location = LogFileLocation.fromEnvironment();
        /**
         * From system property logging.level.root; WARN when it is absent or not a known level
         * name.
         */
        private Level rootLevel = Level.toLevel(System.getProperty(LEVEL_PROPERTY_PREFIX + "root"), Level.WARN);

        @Override
        public LoggingConfigurer withLocation(LogFileLocation location) {
            this.location = location;
            return this;
        }

        @Override
        public LoggingConfigurer withRootLevel(Level level) {
            this.rootLevel = level;
            return this;
        }

        @Override
        public LoggerLevelsBuilder loggers() {
            return new LoggerLevelsBuilder() {
                @Override
                public LoggerLevelsBuilder put(String name, Level level) {
                    loggingLevels.put(name, level);
                    return this;
                }

                @Override
                public LoggerLevelsBuilder remove(String name) {
                    loggingLevels.remove(name);
                    return this;
                }

                @Override
                public LoggerLevelsBuilder clear() {
                    loggingLevels.clear();
                    return this;
                }
            };
        }
    }

    /**
     * Insertion order is kept, so loggers are added in this order. Properties under logging.level.
     * are read last and override the defaults; e.g. logging.level.ratpack=DEBUG replaces INFO, and
     * an unknown name such as "verbose" gives INFO.
     */
    private static Map<String, Level> defaultLoggingLevels() {
        Map<String, Level> loggingLevels = new LinkedHashMap<>();
        loggingLevels.put("org.jooq.Constants", Level.OFF);
        loggingLevels.put("org.flywaydb.core.internal.dbsupport.JdbcTemplate", Level.ERROR);
        loggingLevels.put("org.flywaydb.core.api.Location", Level.ERROR);
        loggingLevels.put("com.zaxxer.hikari.pool.HikariPool", Level.WARN);
        loggingLevels.put("com.zaxxer.hikari.HikariDataSource", Level.WARN);
        loggingLevels.put("com.zaxxer.hikari.util.DriverDataSource", Level.ERROR);
        loggingLevels.put("com.github.benmanes.caffeine.cache.LocalAsyncCache", Level.OFF);
        loggingLevels.put("com.torronix", Level.INFO);
        loggingLevels.put("ratpack", Level.INFO);
        System.getProperties().stringPropertyNames().stream()
            .filter(key -> key.startsWith(LEVEL_PROPERTY_PREFIX))
            .forEach(key -> {
                String loggerName = key.substring(LEVEL_PROPERTY_PREFIX.length());
                Level level = Level.toLevel(System.getProperty(key), Level.INFO);
                loggingLevels.put(loggerName, level);
            });
        return loggingLevels;
    }

    private Logging() {
    }
}
