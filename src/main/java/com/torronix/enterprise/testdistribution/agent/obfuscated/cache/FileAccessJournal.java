package com.torronix.enterprise.testdistribution.agent.obfuscated.cache;

import java.nio.file.Path;
import java.time.Instant;

/**
 * A means of keeping track of file access
 */
public interface FileAccessJournal {

    void touch(Path file);

    /**
     * Serves as the last access time when the cleaner decides what to evict.
     */
    Instant getLastModifiedTime(Path file);
}
