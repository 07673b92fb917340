/*
 * Formats a duration in one of three forms by size: whole milliseconds, seconds with one decimal,
 * or nonzero day, hour, minute and second parts joined by spaces. For example, 5_400_000 ms
 * becomes "1h 30m".
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.format;

import java.time.Duration;
import java.util.Locale;

/**
 * Short human-readable durations for log lines: "250ms", "1.5s", "10m", "1h 30m".
 */
public final class DurationFormat {

    private DurationFormat() {
    }

    public static String format(Duration duration) {
        // toMillis truncates, so 999.9 ms shows as "999ms".
        long millis = duration.toMillis();
        if (millis < 1000) {
            return millis + "ms";
        }
        if (millis < 60_000) {
            // 1500 ms gives "1.5s"; 59_999 ms rounds to "60.0s".
            return String.format(Locale.ROOT, "%.1fs", millis / 1000.0);
        }
        StringBuilder text = new StringBuilder();
        // From one minute up, milliseconds are dropped: 90_500 ms gives "1m 30s".
        append(text, duration.toDaysPart(), "d");
        append(text, duration.toHoursPart(), "h");
        append(text, duration.toMinutesPart(), "m");
        append(text, duration.toSecondsPart(), "s");
        return text.toString();
    }

    private static void append(StringBuilder text, long amount, String unit) {
        if (amount > 0) {
            // A space goes only before the second and later parts.
            text.append(text.length() > 0 ? " " : "").append(amount).append(unit);
        }
    }
}
