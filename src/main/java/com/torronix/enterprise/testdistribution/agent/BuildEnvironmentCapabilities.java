/*
 * Derives the capabilities an agent advertises from its build environment: at most one
 * operating-system capability plus one JDK capability per distinct Java major version, collected
 * in a sorted set.
 */
package com.torronix.enterprise.testdistribution.agent;

import com.torronix.enterprise.testdistribution.broker.protocol.model.AgentCapability;
import com.torronix.enterprise.testdistribution.buildenv.BuildEnvironment;
import com.torronix.enterprise.testdistribution.buildenv.os.OperatingSystem;

import java.util.Set;
import java.util.TreeSet;

public class BuildEnvironmentCapabilities {
    static Set<AgentCapability> capabilitiesFor(BuildEnvironment buildEnvironment) {
        Set<AgentCapability> capabilities = new TreeSet<>();
        OperatingSystem os = buildEnvironment.getOperatingSystem();
        // With no known operating system no OS entry is added, so the result may hold JDK entries
        // only, or be empty.
        if (os != null) {
            capabilities.add(AgentCapability.fromOs(os.getShortName()));
        }
        buildEnvironment.getJavaVersions().forEach(v -> capabilities.add(AgentCapability.fromJdk(v.getMajorVersion())));
        return capabilities;
    }
}
