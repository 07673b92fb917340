package com.torronix.enterprise.testdistribution.agent.obfuscated.format;

import com.torronix.nullability.Nullable;

import java.util.Locale;

/**
 * Human-readable byte counts for log lines: "512 B", "1.5 KB", "20.0 MB".
 */
public final class ByteSizeFormat {

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    private ByteSizeFormat() {
    }

    /**
     * A null size, e.g. of a transfer that reported no progress, reads as "unknown size".
     */
    public static String format(@Nullable Long bytes) {
        if (bytes == null) {
            return "unknown size";
        }
        if (bytes < 1024) {
            return bytes + " B";
        }
        double size = bytes;
        int unit = 0;
        while (size >= 1024 && unit < UNITS.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.ROOT, "%.1f %s", size, UNITS[unit]);
    }
}
