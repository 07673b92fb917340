package com.torronix.enterprise.testdistribution.buildenv.os;

import com.torronix.nullability.Nullable;

import java.util.Locale;

public enum OperatingSystem {
    LINUX("linux"),
    MAC_OS("macos"),
    WINDOWS("windows");

    private final String shortName;

    OperatingSystem(String shortName) {
        this.shortName = shortName;
    }

    /**
     * Detected from the os.name system property; null for any other operating system.
     */
    @Nullable
    public static OperatingSystem current() {
        String name = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        if (name.startsWith("linux")) {
            return LINUX;
        } else if (name.startsWith("mac")) {
            return MAC_OS;
        } else if (name.startsWith("windows")) {
            return WINDOWS;
        }
        return null;
    }

    /**
     * The value of the agent's os capability, e.g. os=linux.
     */
    public String getShortName() {
        return shortName;
    }
}
