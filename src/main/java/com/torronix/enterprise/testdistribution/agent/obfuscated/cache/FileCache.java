/*
 * Cache contract for creating temporary files per content hash; the suffix marks unfinished
 * entries.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.cache;

import com.torronix.enterprise.testdistribution.agent.obfuscated.protocol.ContentHash;

import java.io.IOException;
import java.nio.file.Path;

public interface FileCache {
    String PART_FILE_SUFFIX = ".part";

    Path createTempFile(ContentHash fileHash) throws IOException;
}
