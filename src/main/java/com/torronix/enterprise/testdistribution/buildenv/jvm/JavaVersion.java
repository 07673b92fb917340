/*
 * Value type for a Java major version that is compared, hashed and equated by that number alone,
 * so it works as a sorted or hashed map key.
 */
package com.torronix.enterprise.testdistribution.buildenv.jvm;

import org.immutables.value.Value;

@Value.Immutable
public abstract class JavaVersion implements Comparable<JavaVersion> {

    public static JavaVersion current() {
        String specVersion = System.getProperty("java.vm.specification.version");

        // Older JVMs report 1.8, which becomes 8; newer ones report 17 directly.
        if (specVersion.startsWith("1.")) {
            specVersion = specVersion.substring(2);
        }

        return parseMajorVersion(specVersion);
    }

    public static JavaVersion parseMajorVersion(String majorVersion) {
        // Throws NumberFormatException for text that is not an integer.
        return JavaVersion.of(Integer.parseInt(majorVersion));
    }

    public static JavaVersion of(int majorVersion) {
        return ImmutableJavaVersion.create(majorVersion);
    }

    public abstract int getMajorVersion();

    @Override
    public int compareTo(JavaVersion that) {
        return Integer.compare(this.getMajorVersion(), that.getMajorVersion());
    }

    @Override
    public String toString() {
        // Prints 11 for 11 but 1.8 for 8, keeping the older numbering for versions up to 8.
        return getMajorVersion() > 8 ? String.valueOf(getMajorVersion()) : "1." + getMajorVersion();
    }
}
