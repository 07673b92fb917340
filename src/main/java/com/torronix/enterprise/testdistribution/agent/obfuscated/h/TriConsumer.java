package com.torronix.enterprise.testdistribution.agent.obfuscated.h;

/**
 * Operation upon three arguments.
 */
public interface TriConsumer<K, V, S> {

    /**
     * Accepts the three given arguments.
     */
    void accept(K first, V second, S third);


}
