/*
 * Gzip output stream that compresses at the highest deflate level, with an 8192-byte buffer and a
 * flush that does not force out pending compressed data.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.compression;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Deflater;
import java.util.zip.GZIPOutputStream;

public class BestCompressionGzipOutputStream extends GZIPOutputStream {

    private static final int BUFFER_SIZE = 8192;

    public BestCompressionGzipOutputStream(OutputStream out) throws IOException {
        super(out, BUFFER_SIZE, false);
        def.setLevel(Deflater.BEST_COMPRESSION);
    }
}
