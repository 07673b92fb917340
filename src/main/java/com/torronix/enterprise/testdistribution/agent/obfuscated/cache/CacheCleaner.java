/*
 * Deletes stale regular files from the local file cache directory at most once per cleanup
 * interval, recording each completed run in the modification time of the marker file
 * gc.properties, which is read and updated through the FileAccessJournal. cleanUp returns at once
 * when cleanup is disabled, only creates the marker on the first run, and otherwise compares the
 * marker's time plus the interval with the current time. A due run walks the whole cache tree and
 * deletes part files and files not touched within the retention period. I/O failures are logged,
 * not thrown.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.cache;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class CacheCleaner {

    private static final Logger logger = LoggerFactory.getLogger(CacheCleaner.class);

    static final String GC_PROPERTIES_FILE_NAME = "gc.properties";

    private final FileAccessJournal fileAccessJournal;
    private final LocalFileCacheConfig config;
    private final Path gcPropertiesFile;

    CacheCleaner(FileAccessJournal fileAccessJournal, LocalFileCacheConfig config) {
        this.fileAccessJournal = fileAccessJournal;
        this.config = config;
        this.gcPropertiesFile = config.getCacheDir().resolve(GC_PROPERTIES_FILE_NAME);
    }

    /**
     * Cleans up the local file cache.
     * <p>
     * The gc properties file is used to record when the last cleanup ran.
     */
    void cleanUp() {
        if (!config.getCleanupEnabled()) {
            return;
        }

        try {
            // When the marker is missing it is only created, so nothing is deleted until a later
            // call finds it older than the interval.
            if (Files.exists(gcPropertiesFile)) {
                Instant lastCleanupTime = fileAccessJournal.getLastModifiedTime(gcPropertiesFile);
                boolean cleanedUp = cleanUpIfDue(lastCleanupTime);
                if (cleanedUp) {
                    // The marker is touched only after a run that deleted stale entries; a skipped
                    // run leaves it as is, so the due time does not move forward.
                    fileAccessJournal.touch(gcPropertiesFile);
                }
            } else {
                Files.createDirectories(gcPropertiesFile.getParent());
                Files.createFile(gcPropertiesFile);
            }
        } catch (IOException | UncheckedIOException e) {
            logger.error("Failed to clean up the file cache", e);
        }
    }

    private boolean cleanUpIfDue(Instant lastCleanupTime) {
        // Captured once so the due check and the retention threshold both use the same instant.
        Instant startTime = Instant.now();
        Instant dueTime = lastCleanupTime.plus(config.getCleanupInterval());
        // Example: last cleanup at 10:00 with a 24-hour interval is due at 10:00 the next day; a
        // call at 09:59 skips and one at 10:01 runs. An exactly equal time skips, since isBefore
        // is strict.
        if (dueTime.isBefore(startTime)) {
            logger.info("Starting cleanup of local file cache (last cleaned on {})", lastCleanupTime);

            int numDeleted = removeStaleEntries(startTime);

            logger.info("Cleaned up {} files/directories from local file cache", numDeleted);

            return true;
        } else {
            logger.info("Skipping cleanup of local file cache (next due on {})", dueTime);
            return false;
        }
    }

    private int removeStaleEntries(Instant startTime) {
        try {
            return walkAndDelete(startTime);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not clean up the local file cache", e);
        }
    }

    private int walkAndDelete(Instant startTime) throws IOException {
        Predicate<Instant> lastAccessTimePredicate = lastAccessPredicate(startTime);
        try (Stream<Path> files = Files.walk(config.getCacheDir())) {
            return files
                .filter(file -> isEvictable(file, lastAccessTimePredicate))
                .mapToInt(file -> deleteFile(file) ? 1 : 0)
                .sum();
        }
    }

    private Predicate<Instant> lastAccessPredicate(Instant startTime) {
        // Example: with a start time of 12:00 and a 7-day retention period, a file last touched 8
        // days earlier is evictable, while one touched 6 days earlier is kept.
        Instant discriminator = startTime.minus(config.getRetentionPeriod());
        return lastAccessTime -> lastAccessTime.isBefore(discriminator);
    }

    private boolean isEvictable(Path file, Predicate<Instant> lastAccessTimePredicate) {
        // Files directly in the cache root, such as gc.properties and cache.properties, are never
        // deleted, and neither are directories; part files are deleted whatever their age.
        return !isInCacheRoot(file)
            && Files.isRegularFile(file) && (
            isPartFile(file)
                || isNotAccessedSince(file, lastAccessTimePredicate)
        );
    }

    private boolean isInCacheRoot(Path file) {
        return config.getCacheDir().equals(file.getParent());
    }

    private static boolean isPartFile(Path file) {
        return file.getFileName().toString().endsWith(FileCache.PART_FILE_SUFFIX);
    }

    private boolean isNotAccessedSince(Path file, Predicate<Instant> lastAccessTimePredicate) {
        return lastAccessTimePredicate.test(fileAccessJournal.getLastModifiedTime(file));
    }

    /**
     * A failed delete counts as 0 and is only logged at debug level, so one undeletable file does
     * not stop the walk.
     */
    private static boolean deleteFile(Path file) {
        try {
            Files.delete(file);
            return true;
        } catch (IOException e) {
            logger.debug("Failed to delete entry from the local file cache: " + file, e);
            return false;
        }
    }

}
