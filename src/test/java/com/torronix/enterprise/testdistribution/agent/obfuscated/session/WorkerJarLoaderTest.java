/*
 * Writes a jar whose manifest holds only a version and checks that WorkerJarLoader.start rejects
 * it with IllegalStateException and the exact message about the missing Worker-Class attribute.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.session;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class WorkerJarLoaderTest {

    @Test
    void refusesAJarWithoutWorkerClass(@TempDir Path dir) throws IOException {
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        Path jar = dir.resolve("worker.jar");
        // The stream is closed at once, so the jar contains only the manifest.
        new JarOutputStream(Files.newOutputStream(jar), manifest).close();

        // The jar is refused before the context is used.
        IllegalStateException e = assertThrows(IllegalStateException.class, () -> new WorkerJarLoader(jar).start(null));
        // The message must match word for word, including the closing period.
        assertEquals("Corrupt worker jar: Missing Worker-Class manifest attribute.", e.getMessage());
    }
}
