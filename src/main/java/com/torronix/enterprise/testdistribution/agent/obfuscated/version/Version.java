/*
 * Version type built from text through VersionNumber; it hands its base class a pattern of
 * dot-separated digit groups, and normalize and toString go through that base.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.version;

import com.torronix.enterprise.testdistribution.agent.obfuscated.versioning.AbstractVersion;
import com.torronix.enterprise.testdistribution.agent.obfuscated.versioning.VersionNumber;

import java.util.regex.Pattern;

public class Version extends AbstractVersion<Version> {

    /**
     * Requires at least two numeric groups: "1.6" and "1.6.0" fit, "6" does not.
     */
    private static final Pattern VERSION_PATTERN = Pattern.compile("((\\d+)(\\.\\d+)+)");

    public static Version parse(String version) {
        return new Version(VersionNumber.parse(version));
    }

    private Version(VersionNumber version) {
        super(version, VERSION_PATTERN);
    }

    /**
     * Returns a new version built from the normalized version number.
     */
    public Version normalize() {
        return new Version(version.normalize());
    }

    @Override
    public String toString() {
        return super.asString();
    }
}
