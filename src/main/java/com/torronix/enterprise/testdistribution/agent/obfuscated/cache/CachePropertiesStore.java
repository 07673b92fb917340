/*
 * Stores the cache layout version in a Java properties file under the key layoutVersion. read
 * returns null both when the file is missing and when loading or parsing fails, logging a warning
 * only for failures, so callers handle both as "no properties". write replaces the file's contents
 * and logs instead of throwing on I/O failure.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.cache;

import com.torronix.nullability.Nullable;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class CachePropertiesStore {

    static final String CACHE_PROPERTIES_FILE_NAME = "cache.properties";

    private static final Logger logger = LoggerFactory.getLogger(CachePropertiesStore.class);

    private final Path propertiesFile;

    CachePropertiesStore(Path propertiesFile) {
        this.propertiesFile = propertiesFile;
    }

    @Nullable
    CacheProperties read() {
        try {
            if (!Files.exists(propertiesFile)) {
                return null;
            }
            try (BufferedReader in = Files.newBufferedReader(propertiesFile)) {
                Properties properties = new Properties();
                properties.load(in);
                return parse(properties);
            }
        } catch (Exception e) {
            logger.warn("Failed to read cache properties file: {}", propertiesFile, e);
            return null;
        }
    }

    void write(CacheProperties cacheProperties) {
        Properties properties = toProperties(cacheProperties);
        try (BufferedWriter out = Files.newBufferedWriter(propertiesFile)) {
            // With a null comment, store writes only its timestamp header line before the entry.
            properties.store(out, null);
        } catch (IOException e) {
            logger.warn("Failed to write cache properties file: {}", propertiesFile, e);
        }
    }

    private static CacheProperties parse(Properties properties) {
        // A file without the layoutVersion key is read as version 1.
        int layoutVersion = Integer.parseInt(properties.getProperty("layoutVersion", "1"));
        return CacheProperties.of(layoutVersion);
    }

    private static Properties toProperties(CacheProperties cacheProperties) {
        Properties properties = new Properties();
        properties.setProperty("layoutVersion", String.valueOf(cacheProperties.getLayoutVersion()));
        return properties;
    }

}
