/*
 * Builds, once per instance, a map from Java major version to a validated Java installation, and
 * answers lookups from it. detectEnvironment first adds the JVM running this code. It then adds
 * one entry for each environment variable named JDK plus one or two digits, using the variable's
 * value as that Java home.
 */
package com.torronix.enterprise.testdistribution.buildenv;

import com.torronix.enterprise.testdistribution.buildenv.jvm.JavaInstallation;
import com.torronix.enterprise.testdistribution.buildenv.jvm.JavaVersion;
import com.torronix.enterprise.testdistribution.buildenv.os.OperatingSystem;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

public class DefaultBuildEnvironment implements BuildEnvironment {

    /**
     * matches() must fit the whole name, so JDK8 and JDK17 match but JDK and JDK123 do not.
     */
    private static final Pattern JAVA_ENVIRONMENT_VARIABLE_PATTERN = Pattern.compile("JDK\\d\\d?");

    private final Map<JavaVersion, JavaInstallation> availableJavaInstallations;

    /**
     * Any variable map can be passed in, and current() passes the process environment.
     * Construction throws IllegalStateException if a listed home is missing or has no executable
     * java.
     */
    DefaultBuildEnvironment(Map<String, String> env) {
        availableJavaInstallations = detectEnvironment(env);
    }

    public static DefaultBuildEnvironment current() {
        return new DefaultBuildEnvironment(System.getenv());
    }

    @SuppressFBWarnings(value = "SECPTI", justification = "Deliberate extraction of paths from environment")
    private static Map<JavaVersion, JavaInstallation> detectEnvironment(Map<String, String> env) {
        Map<JavaVersion, JavaInstallation> installations = new HashMap<>();

        installations.put(JavaVersion.current(), JavaInstallation.current());

        for (Map.Entry<String, String> variable : env.entrySet()) {
            if (JAVA_ENVIRONMENT_VARIABLE_PATTERN.matcher(variable.getKey()).matches()) {
                JavaVersion version = JavaVersion.parseMajorVersion(variable.getKey().substring(3));
                // substring(3) drops the JDK prefix, so JDK17=/opt/jdk17 becomes version 17. A
                // variable for the running version replaces the entry added first. JDK08 and JDK8
                // both map to 8, and which one wins depends on the map's iteration order.
                installations.put(version, JavaInstallation.of(Paths.get(variable.getValue())));
            }
        }

        return installations;
    }

    @Override
    public JavaInstallation getJavaInstallation(JavaVersion javaVersion) {
        if (availableJavaInstallations.containsKey(javaVersion)) {
            return availableJavaInstallations.get(javaVersion);
        }

        throw new IllegalArgumentException("No Java installation available for version " + javaVersion.getMajorVersion());
    }

    @Override
    public Set<JavaVersion> getJavaVersions() {
        // Returns a fresh copy, sorted ascending by major version through compareTo.
        return new TreeSet<>(availableJavaInstallations.keySet());
    }

    @Override
    public OperatingSystem getOperatingSystem() {
        return OperatingSystem.current();
    }
}
