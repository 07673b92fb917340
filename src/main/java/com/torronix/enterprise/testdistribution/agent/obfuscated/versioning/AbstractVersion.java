/*
 * Validates a version number against a pattern supplied by each subclass, then orders and compares
 * versions by that number alone.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.versioning;

import java.util.regex.Pattern;

/**
 * A version whose text must match the pattern of its kind. Versions of one kind compare by their version numbers.
 */
public abstract class AbstractVersion<T extends AbstractVersion<T>> implements Comparable<T> {

    protected final VersionNumber version;

    protected AbstractVersion(VersionNumber version, Pattern pattern) {
        // find() accepts a match anywhere in the text. For example, the pattern "rc" accepts
        // "2.0.0-rc-1" and rejects "2.0.0".
        if (!pattern.matcher(version.toString()).find()) {
            throw new IllegalArgumentException("Invalid version: " + version);
        }
        this.version = version;
    }

    public String asString() {
        return version.toString();
    }

    @Override
    public int compareTo(T other) {
        return version.compareTo(other.version);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the same runtime class, so two different subclasses holding equal numbers are
        // not equal.
        if (o == null || getClass() != o.getClass()) return false;
        return version.equals(((AbstractVersion<?>) o).version);
    }

    @Override
    public int hashCode() {
        return version.hashCode();
    }
}
