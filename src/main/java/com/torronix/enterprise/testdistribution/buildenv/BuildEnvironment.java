package com.torronix.enterprise.testdistribution.buildenv;

import com.torronix.enterprise.testdistribution.buildenv.jvm.JavaInstallation;
import com.torronix.enterprise.testdistribution.buildenv.jvm.JavaVersion;
import com.torronix.enterprise.testdistribution.buildenv.os.OperatingSystem;
import com.torronix.nullability.Nullable;

import java.util.Set;

/**
 * The Java installations and the operating system that builds can run tests with on this agent.
 */
public interface BuildEnvironment {

    JavaInstallation getJavaInstallation(JavaVersion javaVersion);

    Set<JavaVersion> getJavaVersions();

    /**
     * Null when the operating system is not one of the known ones.
     */
    @Nullable
    OperatingSystem getOperatingSystem();
}
