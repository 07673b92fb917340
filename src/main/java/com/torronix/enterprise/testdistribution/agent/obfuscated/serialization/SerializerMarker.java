/*
 * Annotation with no members; without @Retention, reflection cannot see it at runtime.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.serialization;

public @interface SerializerMarker {
}
