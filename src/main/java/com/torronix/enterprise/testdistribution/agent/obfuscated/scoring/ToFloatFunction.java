/*
 * Maps a value to a primitive float, so callers avoid boxing each result.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.scoring;

@FunctionalInterface
public interface ToFloatFunction<T> {
    float toFloat(T value);
}
