/*
 * Parses text into integer parts and an optional qualifier. Comparison, hashing and printing all
 * work from those two fields.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.versioning;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * A dotted version number such as "1.8.0" or "2.0.0-rc-1": numeric parts, then an optional qualifier after a dash.
 */
public final class VersionNumber implements Comparable<VersionNumber> {

    private final List<Integer> parts;
    private final String qualifier;

    private VersionNumber(List<Integer> parts, String qualifier) {
        this.parts = Collections.unmodifiableList(parts);
        this.qualifier = qualifier;
    }

    public static VersionNumber parse(String text) {
        // Only the first dash splits the text, so in "2.0.0-rc-1" the qualifier is "rc-1".
        int dash = text.indexOf('-');
        String numbers = dash < 0 ? text : text.substring(0, dash);
        List<Integer> parts = new ArrayList<>();
        // The -1 limit keeps empty parts, so "1..2", "1." or "" fail in parseInt instead of being
        // silently dropped.
        for (String part : numbers.split("\\.", -1)) {
            try {
                parts.add(Integer.parseInt(part));
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Invalid version number: " + text, e);
            }
        }
        return new VersionNumber(parts, dash < 0 ? null : text.substring(dash + 1));
    }

    /**
     * The same numeric parts without the qualifier.
     */
    public VersionNumber normalize() {
        return new VersionNumber(parts, null);
    }

    /**
     * Numeric parts compare in order, a missing part counting as 0; a qualified version comes before the plain one.
     */
    @Override
    public int compareTo(VersionNumber other) {
        for (int i = 0; i < Math.max(parts.size(), other.parts.size()); i++) {
            int result = Integer.compare(part(i), other.part(i));
            if (result != 0) {
                return result;
            }
        }
        if (qualifier == null || other.qualifier == null) {
            // For example, 2.0.0-rc-1 against 2.0.0: the parts tie, only the other qualifier is
            // null, so the result is -1.
            return qualifier == null ? (other.qualifier == null ? 0 : 1) : -1;
        }
        // Both versions have qualifiers, so they compare as plain strings; for example, "beta"
        // sorts before "rc".
        return qualifier.compareTo(other.qualifier);
    }

    private int part(int index) {
        return index < parts.size() ? parts.get(index) : 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        VersionNumber that = (VersionNumber) o;
        return parts.equals(that.parts) && Objects.equals(qualifier, that.qualifier);
    }

    @Override
    public int hashCode() {
        return Objects.hash(parts, qualifier);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        for (Integer part : parts) {
            // Rebuilds the text from the parsed integers, so leading zeros are lost: "1.08" prints
            // as "1.8".
            text.append(text.length() == 0 ? "" : ".").append(part);
        }
        return qualifier == null ? text.toString() : text + "-" + qualifier;
    }
}
