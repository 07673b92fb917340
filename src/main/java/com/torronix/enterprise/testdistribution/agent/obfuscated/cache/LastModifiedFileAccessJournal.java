/*
 * Tracks file access through each file's last-modified timestamp: touch sets it to the current
 * time, and reads return it as an Instant. Failures in either direction are logged at debug level
 * and not rethrown.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.cache;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.time.Instant;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class LastModifiedFileAccessJournal implements FileAccessJournal {

    private static final Logger logger = LoggerFactory.getLogger(LastModifiedFileAccessJournal.class);

    @Override
    public void touch(Path file) {
        try {
            Files.setLastModifiedTime(file, FileTime.fromMillis(System.currentTimeMillis()));
        } catch (IOException e) {
            logger.debug("Failed to write last modification timestamp for " + file, e);
        }
    }

    @Override
    public Instant getLastModifiedTime(Path file) {
        try {
            return Files.getLastModifiedTime(file).toInstant();
        } catch (IOException e) {
            logger.debug("Failed to read last modification timestamp for " + file, e);
            // A failed read returns the current time, so the file looks just accessed rather than
            // old.
            return Instant.now();
        }
    }

}
