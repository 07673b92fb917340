/*
 * Immutable settings for the local file cache: its root directory, whether cleanup runs, how often
 * it may run, and how long an unaccessed file is kept.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.cache;

import java.nio.file.Path;
import java.time.Duration;

import org.immutables.value.Value;

@Value.Immutable
public interface LocalFileCacheConfig {
    static LocalFileCacheConfig of(Path cacheDir, boolean isCleanupEnabled, Duration cleanupInterval, Duration retentionPeriod) {
        return LocalFileCacheConfigImpl.of(cacheDir, isCleanupEnabled, cleanupInterval, retentionPeriod);
    }

    Path getCacheDir();
    boolean getCleanupEnabled();
    Duration getCleanupInterval();
    Duration getRetentionPeriod();
}
