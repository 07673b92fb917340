/*
 * Checks that DefaultBuildEnvironment turns JDK<n> variables into Java installations of version n
 * and fails on one that points nowhere.
 */
package com.torronix.enterprise.testdistribution.buildenv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.torronix.enterprise.testdistribution.buildenv.jvm.JavaVersion;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class DefaultBuildEnvironmentTest {

    private static final String JAVA_HOME = System.getProperty("java.home");

    @Test
    void addsAnInstallationForEachJdkVariable() {
        DefaultBuildEnvironment environment = new DefaultBuildEnvironment(Map.of("JDK8", JAVA_HOME, "JDK_HOME", "/nowhere"));

        // JDK_HOME set to /nowhere causes no failure, unlike JDK11 below, so it is not read as a
        // version variable; the running JVM's version is listed too.
        assertEquals(Set.of(JavaVersion.of(8), JavaVersion.current()), environment.getJavaVersions());
        Path java = environment.getJavaInstallation(JavaVersion.of(8)).getJava();
        assertEquals(Paths.get(JAVA_HOME, "bin", "java"), java);
        assertThrows(IllegalStateException.class, () -> new DefaultBuildEnvironment(Map.of("JDK11", "/nowhere")));
    }
}
