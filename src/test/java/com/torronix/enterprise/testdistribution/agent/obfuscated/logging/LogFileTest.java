/*
 * Starts a child JVM with the test's own classpath and passes the log directory and base name to
 * it through environment variables. It waits up to 60 seconds for an exit code of 0 and then reads
 * agent.log from that directory. The child sets the root level to WARN and a package level to
 * INFO. Its info line must therefore appear in the file and its debug line must not.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.Level;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;

/**
 * The log file is configured from the environment, so the logging runs in a child JVM.
 */
class LogFileTest {

    @Test
    void writesTheLogFileNamedByTheEnvironment(@TempDir Path logDirectory) throws Exception {
        ProcessBuilder builder = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
            "-cp", System.getProperty("java.class.path"), Child.class.getName())
            .redirectErrorStream(true)
            .redirectOutput(logDirectory.resolve("console.txt").toFile());
        builder.environment().put("GE_LOG_FILE_DIRECTORY", logDirectory.toString());
        builder.environment().put("GE_LOG_FILE_BASE_NAME", "agent");
        Process process = builder.start();
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, process.exitValue());

        List<String> lines = Files.readAllLines(logDirectory.resolve("agent.log"));
        // The line must end with the level padded to five characters, the logger's short name and
        // the message; on failure the whole file is shown.
        assertTrue(lines.stream().anyMatch(line -> line.endsWith("INFO  LogFileTest - to the file")), lines::toString);
        assertTrue(lines.stream().noneMatch(line -> line.contains("not logged")), lines::toString);
    }

    static class Child {
        public static void main(String[] args) {
            // The INFO entry covers the package that LogFileTest lives in, which lifts its info
            // call above the WARN root level.
            Logging.init(configurer -> configurer
                .withRootLevel(Level.WARN)
                .configureLoggers(loggers -> loggers.put("com.torronix.enterprise.testdistribution", Level.INFO)));
            LoggerFactory.getLogger(LogFileTest.class).info("to the file");
            LoggerFactory.getLogger(LogFileTest.class).debug("not logged");
        }
    }
}
