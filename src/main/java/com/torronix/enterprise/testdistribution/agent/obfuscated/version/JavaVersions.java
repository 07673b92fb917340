/*
 * Constants for the known Java versions. ALL is an unmodifiable list of them, newest first, and
 * LATEST is its first entry.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.version;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class JavaVersions {

    // known versions, from newest to oldest
    public static final Version JAVA_1_6 = Version.parse("1.6");
    public static final Version JAVA_1_5 = Version.parse("1.5");
    public static final Version JAVA_1_4 = Version.parse("1.4");
    public static final Version JAVA_1_3 = Version.parse("1.3");
    public static final Version JAVA_1_2 = Version.parse("1.2");
    public static final Version JAVA_1_1 = Version.parse("1.1");

    /**
     * Order here carries recency, so ALL.get(0) is the same object as LATEST; the list is
     * positional, not sorted.
     */
    public static final List<Version> ALL = Collections.unmodifiableList(
        Arrays.asList(JAVA_1_6, JAVA_1_5, JAVA_1_4, JAVA_1_3, JAVA_1_2, JAVA_1_1)
    );

    public static final Version LATEST = JAVA_1_6;

    private JavaVersions() {}
}
