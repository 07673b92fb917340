package com.torronix.enterprise.testdistribution.agent.obfuscated.cache;

import com.torronix.enterprise.testdistribution.agent.obfuscated.protocol.ContentHash;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.AccessDeniedException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static java.nio.file.StandardCopyOption.ATOMIC_MOVE;
import static java.nio.file.StandardCopyOption.REPLACE_EXISTING;

/**
 * A cache implementation that relies on the file system for the backing store.
 * <p>
 * File content is addressed by content hash.
 */
public class LocalFileCache implements FileCache {

    private static final Logger logger = LoggerFactory.getLogger(LocalFileCache.class);

    private final Path cacheDir;
    private final FileAccessJournal fileAccessJournal;
    private final CacheCleaner cacheCleaner;

    public LocalFileCache(LocalFileCacheConfig localFileCacheConfig) {
        this(
            localFileCacheConfig,
            new LastModifiedFileAccessJournal()
        );
    }

    /**
     * Construction does file I/O: it creates the directory and may migrate entries, throwing
     * UncheckedIOException on failure.
     */
    LocalFileCache(LocalFileCacheConfig localFileCacheConfig, FileAccessJournal fileAccessJournal) {
        this.cacheDir = localFileCacheConfig.getCacheDir();
        this.fileAccessJournal = fileAccessJournal;
        this.cacheCleaner = new CacheCleaner(fileAccessJournal, localFileCacheConfig);

        initialize();
    }

    private void initialize() {
        createCacheDir();

        CachePropertiesStore cachePropertiesStore = new CachePropertiesStore(cacheDir.resolve(CachePropertiesStore.CACHE_PROPERTIES_FILE_NAME));
        CacheProperties properties = cachePropertiesStore.read();
        // Missing or unreadable properties mean the directory is taken as the flat legacy layout,
        // so top-level files are moved into namespace subdirectories.
        if (properties == null) {
            migrateLegacyEntries();
        }
        // properties may be null here, and equals(null) is false, so the current version gets
        // written after migration and the next start skips migration.
        if (!CacheProperties.current().equals(properties)) {
            cachePropertiesStore.write(CacheProperties.current());
        }
    }

    private void createCacheDir() {
        try {
            Files.createDirectories(cacheDir);
        } catch (IOException e) {
            throw new UncheckedIOException("Failed to create cache directory", e);
        }
    }

    private void migrateLegacyEntries() {
        try (Stream<Path> files = Files.list(cacheDir)) {
            files
                .filter(path -> !CacheCleaner.GC_PROPERTIES_FILE_NAME.equals(path.getFileName().toString()))
                .filter(path -> !CachePropertiesStore.CACHE_PROPERTIES_FILE_NAME.equals(path.getFileName().toString()))
                .filter(Files::isRegularFile)
                .forEach(sourceFile -> {
                    // Each top-level file name is parsed as a ContentHash, and the target is its
                    // namespace/value path.
                    Path targetFile = resolvePath(ContentHash.of(sourceFile.getFileName().toString()));
                    try {
                        // If the target already exists, the root file stays where it is. The
                        // cleaner never deletes files in the cache root.
                        if (Files.notExists(targetFile)) {
                            moveFile(sourceFile, targetFile);
                        }
                    } catch (IOException e) {
                        // Thrown from the lambda, this aborts the listing and therefore the
                        // constructor.
                        throw new UncheckedIOException("Failed to migrate cache entry " + sourceFile + " to " + targetFile, e);
                    }
                });
        } catch (IOException e) {
            throw new UncheckedIOException("Failed to list files in cache dir: " + cacheDir, e);
        }
    }

    /**
     * Retrieves an existing file from the cache or uses the provided supplier instead.
     *
     * @param hash The hash the file should match. Note: The file hash is not calculated on cache retrieval.
     * @param onHit The action to retrieve the {@link T value} provided the file exists.
     * @param onMiss The supplier of the {@link T value} in case the file is not present in the cache.
     * @param <T> The type of value handled by the cache.
     * @return {@link T value} loaded by {@link LocalFileCache#get(ContentHash, Function, Supplier) this overload of get}.
     */
    public <T> T get(ContentHash hash, Function<Path, T> onHit, Supplier<T> onMiss) {
        Path file = resolvePath(hash);
        if (Files.exists(file)) {
            // Refreshing the access time keeps a used entry from being evicted for another
            // retention period.
            fileAccessJournal.touch(file);
            // The entry can be deleted between the exists check and this call, for example by a
            // concurrent cleanup, so onHit may find no file.
            return onHit.apply(file);
        } else {
            return onMiss.get();
        }
    }

    /**
     * Add a file to the cache. The file must remain immutable. It may be moved by the cache.
     */
    public void put(ContentHash hash, Path tempFile) {
        try {
            Path targetFile = resolvePath(hash);
            // REPLACE_EXISTING means putting an already cached hash overwrites the earlier file.
            moveFile(tempFile, targetFile);
            // Touched after the move so the entry's age starts now rather than at the temp file's
            // modification time.
            fileAccessJournal.touch(targetFile);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Quarantines a corrupt file by renaming it to `{file hash}-quarantined`.
     *
     * @param hash The hash the quarantined file should match
     * @return The {@link Path path} pointing to the quarantined file, or empty if quarantining wasn't necessary
     */
    public Optional<Path> quarantine(ContentHash hash) {
        Path file = resolvePath(hash);
        if (Files.exists(file)) {
            // The quarantined name does not end in .part, so the cleaner removes it only once the
            // retention period has passed.
            Path quarantinedFile = file.resolveSibling(hash.getValue() + "-quarantined");
            try {
                // Replaces an earlier quarantined copy of the same hash.
                Files.move(file, quarantinedFile, StandardCopyOption.REPLACE_EXISTING);
                logger.warn("Quarantined {} to {}", file, quarantinedFile);
                return Optional.of(quarantinedFile);
            } catch (IOException e) {
                // Falls through to empty, the same result as when there is nothing to quarantine.
                logger.error("Failed to quarantine {} to {}", file, quarantinedFile, e);
            }
        }
        return Optional.empty();
    }

    /**
     * Tries an atomic move first, then a plain move if atomic moves are unsupported, then a copy
     * if access is denied. Any other IOException propagates to the caller.
     */
    private static void moveFile(Path tempFile, Path targetFile) throws IOException {
        try {
            Files.createDirectories(targetFile.getParent());
            try {
                // An atomic move means readers see either no file or the complete file at the
                // target path.
                Files.move(tempFile, targetFile, REPLACE_EXISTING, ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException e) {
                logger.debug("Couldn't move file atomically, trying non-atomic move", e);
                Files.move(tempFile, targetFile, REPLACE_EXISTING);
            }
        } catch (AccessDeniedException e) {
            // AccessDeniedException from createDirectories or either move lands here. The source
            // stays in place and is deleted only when the JVM exits. The checks below only log
            // diagnostics.
            logger.debug("Couldn't move file, trying copy + delayed delete instead", e);
            Files.copy(tempFile, targetFile, REPLACE_EXISTING);
            tempFile.toFile().deleteOnExit();
            if (Files.exists(tempFile)) {
                logger.debug("Source file {} is regular={}, readable={}, writable={}", tempFile, Files.isRegularFile(tempFile), Files.isReadable(tempFile), Files.isWritable(tempFile));
            } else {
                logger.error("Source file does not exist: {}", tempFile);
            }
            if (Files.exists(targetFile)) {
                logger.debug("Target file {} is regular={}, readable={}, writable={}", targetFile, Files.isRegularFile(targetFile), Files.isReadable(targetFile), Files.isWritable(targetFile));
            } else {
                logger.error("Target file does not exist: {} - existing files in parent dir: {}", targetFile, Arrays.toString(targetFile.getParent().toFile().list()));
            }
        }
    }

    @Override
    @SuppressFBWarnings(value = "SECPTI", justification = "The FileHash class validates namespace and value to be alphanumeric")
    public Path createTempFile(ContentHash fileHash) throws IOException {
        // The temp file sits in the namespace directory and is named like "abc-<random>.part" for
        // value "abc". Because of the .part suffix, the cleaner removes leftovers regardless of
        // age.
        Path dir = cacheDir.resolve(fileHash.getNamespace());
        Files.createDirectories(dir);
        return Files.createTempFile(dir, fileHash.getValue() + "-", PART_FILE_SUFFIX);
    }

    private Path resolvePath(ContentHash hash) {
        // Entries live at cacheDir/namespace/value, one level below the root. The cleaner relies
        // on this depth to tell entries apart from root files.
        return cacheDir.resolve(hash.getNamespace()).resolve(hash.getValue());
    }

    /**
     * Does nothing when cleanup is disabled. Failures are logged, not thrown.
     */
    public void cleanUp() {
        cacheCleaner.cleanUp();
    }
}
