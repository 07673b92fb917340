/*
 * Round-trips a file and a directory tree through ArchiveExtractor.writeTo and extract. A single
 * file travels as a plain gzip of its bytes and is extracted to a path whose parent directories do
 * not yet exist. A directory keeps its nested files and its empty subdirectories. The write helper
 * also checks that writeTo closes its output stream.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.archive;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ArchiveExtractorTest {

    @TempDir
    Path dir;

    @Test
    void fileTravelsAsGzipAndUnpacksUnderNewParents() throws IOException {
        byte[] content = "line one\nline two\n".getBytes(StandardCharsets.UTF_8);
        Path source = Files.write(dir.resolve("source.txt"), content);

        byte[] archive = write(source);
        // Gunzipping the archive directly gives back the original bytes, so a single file is plain
        // gzip with no container around it.
        assertArrayEquals(content, new GZIPInputStream(new ByteArrayInputStream(archive)).readAllBytes());

        Path target = dir.resolve("a/b/target.txt");
        // false extracts a single file, true a directory tree; the parent directories a/b are
        // created during extraction.
        ArchiveExtractor.extract(new ByteArrayInputStream(archive), false, target);
        assertArrayEquals(content, Files.readAllBytes(target));
    }

    @Test
    void directoryRoundTripKeepsNestedAndEmptyDirectories() throws IOException {
        Path source = Files.createDirectories(dir.resolve("source"));
        Files.writeString(Files.createDirectories(source.resolve("sub")).resolve("x.txt"), "x");
        Files.writeString(source.resolve("y.txt"), "y");
        // An empty directory has no file to carry it, so this checks that directory entries are
        // kept on their own.
        Files.createDirectories(source.resolve("empty"));

        Path target = dir.resolve("out/target");
        ArchiveExtractor.extract(new ByteArrayInputStream(write(source)), true, target);

        assertEquals("x", Files.readString(target.resolve("sub/x.txt")));
        assertEquals("y", Files.readString(target.resolve("y.txt")));
        assertTrue(Files.isDirectory(target.resolve("empty")));
    }

    /**
     * Also checks that writeTo closes the stream, which is what sends the last file chunk.
     */
    private static byte[] write(Path source) throws IOException {
        // A one-element array, because the anonymous class can only capture effectively final
        // variables.
        boolean[] closed = {false};
        ByteArrayOutputStream out = new ByteArrayOutputStream() {
            @Override
            public void close() {
                // close only sets the flag, so toByteArray still returns the buffer after writeTo
                // has closed it.
                closed[0] = true;
            }
        };
        ArchiveExtractor.writeTo(source, out);
        assertTrue(closed[0]);
        return out.toByteArray();
    }
}
