/*
 * Immutable value holding the cache layout version; current() gives version 2.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.cache;

import org.immutables.value.Value;

@Value.Immutable
interface CacheProperties {

    int currentLayoutVersion = 2;

    static CacheProperties current() {
        return of(currentLayoutVersion);
    }

    static CacheProperties of(int layoutVersion) {
        return CachePropertiesImpl.of(layoutVersion);
    }

    int getLayoutVersion();
}
