/*
 * Holds the directory and base name of the log file, taken from two environment variables or from
 * a file path. The environment wins whenever both of its variables are set.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.logging;

import com.torronix.nullability.Nullable;

import java.nio.file.Path;
import java.util.Optional;

public final class LogFileLocation {

    public final String directory;
    final String baseName;

    LogFileLocation(String directory, String baseName) {
        this.directory = directory;
        this.baseName = baseName;
    }

    public static LogFileLocation fromPath(Path file) {
        // The path needs a parent element; e.g. logs/agent resolved against /work gives directory
        // /work/logs and base name agent, so the active file is /work/logs/agent.log.
        String directory = file.getParent().toAbsolutePath().toString();
        String baseName = file.getFileName().toString();
        return new LogFileLocation(directory, baseName);
    }
    /**
     * @return {@code null} if not set in environment
     */
    @Nullable
    static LogFileLocation fromEnvironment() {
        String directory = System.getenv("GE_LOG_FILE_DIRECTORY");
        String baseName = System.getenv("GE_LOG_FILE_BASE_NAME");

        if (directory == null || baseName == null) return null;

        return new LogFileLocation(directory, baseName);
    }

    public static LogFileLocation resolve(Path file) {
        return Optional.ofNullable(fromEnvironment())
            .orElseGet(() -> fromPath(file));
    }
}
