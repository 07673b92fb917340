/*
 * Exercises LocalFileCache in a temp directory: an entry is written to a file from createTempFile,
 * handed to put, and ends up at namespace/value under the root, while get takes a reader for a hit
 * and a supplier for a miss. The cleanup tests age files by setting their modification times,
 * using 8 and 2 days, which exceed both configured durations. A second cleanup run is made due by
 * aging the GC properties file.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.cache;

import com.torronix.enterprise.testdistribution.agent.obfuscated.protocol.ContentHash;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.time.Duration;
import java.time.Instant;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class LocalFileCacheTest {

    @TempDir
    Path dir;

    private LocalFileCache cache(boolean cleanupEnabled) {
        // The root directory, the cleanup switch and two durations of one and seven days.
        return new LocalFileCache(LocalFileCacheConfig.of(dir, cleanupEnabled, Duration.ofDays(1), Duration.ofDays(7)));
    }

    private Path put(LocalFileCache cache, ContentHash hash, String content) throws IOException {
        Path temp = cache.createTempFile(hash);
        Files.writeString(temp, content);
        cache.put(hash, temp);
        // The path where put is expected to store the entry; the tests then check whether that
        // file exists.
        return dir.resolve(hash.getNamespace()).resolve(hash.getValue());
    }

    private static void age(Path file, Duration age) throws IOException {
        Files.setLastModifiedTime(file, FileTime.from(Instant.now().minus(age)));
    }

    @Test
    void putAndGet() throws IOException {
        LocalFileCache cache = cache(true);
        ContentHash hash = ContentHash.of("abc123");
        put(cache, hash, "content");

        assertEquals("content", cache.get(hash, LocalFileCacheTest::read, () -> "miss"));
        // An unknown hash never calls the reader; the miss supplier gives the value instead.
        assertEquals("miss", cache.get(ContentHash.of("other"), LocalFileCacheTest::read, () -> "miss"));
    }

    @Test
    void cleanupRemovesEntriesPastRetention() throws IOException {
        LocalFileCache cache = cache(true);
        Path fresh = put(cache, ContentHash.of("fresh"), "a");
        Path stale = put(cache, ContentHash.of("stale"), "b");
        // A temp file that is never put; cleanup removes it along with the stale entry.
        Path part = cache.createTempFile(ContentHash.of("partial"));
        age(stale, Duration.ofDays(8));

        cache.cleanUp(); // the first run only records the cleanup time
        assertTrue(Files.exists(stale));
        // Backdating the GC marker makes the second run treat cleanup as due.
        age(dir.resolve(CacheCleaner.GC_PROPERTIES_FILE_NAME), Duration.ofDays(2));
        cache.cleanUp();

        assertTrue(Files.exists(fresh));
        assertFalse(Files.exists(stale));
        assertFalse(Files.exists(part));
        // Cleanup keeps the cache properties file even while it removes entries.
        assertTrue(Files.exists(dir.resolve(CachePropertiesStore.CACHE_PROPERTIES_FILE_NAME)));
    }

    @Test
    void disabledCleanupRemovesNothing() throws IOException {
        LocalFileCache cache = cache(false);
        Path stale = put(cache, ContentHash.of("stale"), "b");
        age(stale, Duration.ofDays(8));
        // The GC marker is created already aged, so cleanup would be due if it were enabled; only
        // the flag keeps the stale entry.
        age(Files.createFile(dir.resolve(CacheCleaner.GC_PROPERTIES_FILE_NAME)), Duration.ofDays(2));

        cache.cleanUp();

        assertTrue(Files.exists(stale));
    }

    @Test
    void unreadableCachePropertiesAreRewrittenWhileLegacyEntriesMove() throws IOException {
        Path properties = dir.resolve(CachePropertiesStore.CACHE_PROPERTIES_FILE_NAME);
        // A non-numeric layout version cannot be read, and a bare file at the root stands for an
        // entry from the older flat layout.
        Files.writeString(properties, "layoutVersion=abc");
        Files.writeString(dir.resolve("abc123"), "legacy");

        LocalFileCache cache = cache(true);

        // After opening, the legacy entry is still found by its hash, and the properties are
        // rewritten to the current values.
        assertEquals("legacy", cache.get(ContentHash.of("abc123"), LocalFileCacheTest::read, () -> "miss"));
        assertEquals(CacheProperties.current(), new CachePropertiesStore(properties).read());
    }

    private static String read(Path file) {
        try {
            return Files.readString(file, StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Rethrown unchecked so that this method can serve as the cache's reader function.
            throw new RuntimeException(e);
        }
    }
}
