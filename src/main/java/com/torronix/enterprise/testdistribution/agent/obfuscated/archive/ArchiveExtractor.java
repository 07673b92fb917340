package com.torronix.enterprise.testdistribution.agent.obfuscated.archive;

import com.torronix.enterprise.testdistribution.agent.obfuscated.compression.BestCompressionGzipOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Iterator;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * The form files travel in between agent and broker: a file is the gzip of its bytes, a directory
 * is a zip stream of its entries, with paths relative to the directory.
 */
public class ArchiveExtractor {

    private ArchiveExtractor() {
    }

    /**
     * Closes the stream when done, so a stream that sends its last part on close has sent it.
     */
    public static void writeTo(Path source, OutputStream out) throws IOException {
        if (Files.isDirectory(source)) {
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                writeEntries(source, zip);
            }
        } else {
            try (OutputStream gzip = new BestCompressionGzipOutputStream(out)) {
                Files.copy(source, gzip);
            }
        }
    }

    private static void writeEntries(Path directory, ZipOutputStream zip) throws IOException {
        try (Stream<Path> paths = Files.walk(directory)) {
            Iterator<Path> iterator = paths.iterator();
            while (iterator.hasNext()) {
                Path path = iterator.next();
                if (path.equals(directory)) {
                    continue;
                }
                // Zip names use '/' whatever the platform's separator; directories end with one,
                // which keeps empty directories.
                String name = directory.relativize(path).toString().replace(path.getFileSystem().getSeparator(), "/");
                if (Files.isDirectory(path)) {
                    zip.putNextEntry(new ZipEntry(name + "/"));
                } else {
                    zip.putNextEntry(new ZipEntry(name));
                    Files.copy(path, zip);
                }
                zip.closeEntry();
            }
        }
    }

    /**
     * Unpacks what {@link #writeTo} wrote to the target path, creating missing parent directories.
     * The caller closes the stream.
     */
    public static void extract(InputStream in, boolean directory, Path target) throws IOException {
        if (directory) {
            Files.createDirectories(target);
            ZipInputStream zip = new ZipInputStream(in);
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                Path path = target.resolve(entry.getName());
                if (entry.isDirectory()) {
                    Files.createDirectories(path);
                } else {
                    Files.createDirectories(path.getParent());
                    Files.copy(zip, path, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        } else {
            Path parent = target.toAbsolutePath().getParent();
            if (parent != null) {
                Files.createDirectories(parent);
            }
            Files.copy(new GZIPInputStream(in), target, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
