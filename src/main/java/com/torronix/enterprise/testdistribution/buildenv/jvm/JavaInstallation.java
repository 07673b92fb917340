/*
 * Checks that a Java home directory exists and wraps the path of its java executable in the
 * generated immutable value. current() does this for the running JVM's java.home.
 */
package com.torronix.enterprise.testdistribution.buildenv.jvm;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.immutables.value.Value;

@Value.Immutable
public abstract class JavaInstallation {

    public static JavaInstallation current() {
        return JavaInstallation.of(Paths.get(System.getProperty("java.home")));
    }

    public static JavaInstallation of(Path home) {
        // Both checks throw IllegalStateException. The first fails if the home is missing, the
        // second if bin/java (bin/java.exe on Windows) is not executable, which also covers a
        // missing file.
        Path java = checkJava(checkJavaHome(home));
        return ImmutableJavaInstallation.create(java);
    }

    public abstract Path getJava();

    private static Path checkJavaHome(Path home) {
        if (!Files.exists(home)) {
            throw new IllegalStateException("Java home " + home.toString() + " does not exist");
        }
        return home;
    }

    private static Path checkJava(Path home) {
        Path executable;
        if (isWindows()) {
            executable = home.resolve("bin/java.exe");
        } else {
            executable = home.resolve("bin/java");
        }
        if (!Files.isExecutable(executable)) {
            throw new IllegalStateException("Java executable " + executable.toString() + " is not executable");
        }
        return executable;
    }

    private static boolean isWindows() {
        // Windows is detected by the os.name prefix, as in Windows 10.
        return System.getProperty("os.name").startsWith("Windows");
    }
}
