/*
 * Builds the lines picocli prints for --version: the agent version from the classpath resource
 * /version.txt, then JVM and OS details. The ${...} placeholders are picocli system-property
 * variables resolved at print time, and @|bold ...|@ is picocli's ANSI markup.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.cli;

import com.torronix.enterprise.testdistribution.agent.obfuscated.version.Version;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

import picocli.CommandLine;

public class VersionProvider implements CommandLine.IVersionProvider {

    @Override
    public String[] getVersion() {
        return new String[] {
                "@|bold Gradle Enterprise test distribution agent " + readVersion() + "|@",
                "JVM: ${java.version} (${java.vendor} ${java.vm.name} ${java.vm.version})",
                "OS: ${os.name} ${os.version} ${os.arch}"
        };
    }

    public static Version readVersion() {
        // getResourceAsStream returns null when the resource is absent, so requireNonNull then
        // throws NullPointerException. Only the first line is read, trimmed and parsed, and I/O
        // errors are rethrown unchecked.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(Objects.requireNonNull(VersionProvider.class.getResourceAsStream("/version.txt")), StandardCharsets.UTF_8))) {
            return Version.parse(reader.readLine().trim());
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read version", e);
        }
    }
}
