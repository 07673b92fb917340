/*
 * Checks that Immutable.build starts from the defaults of HttpRpcClientConfig, applies only the
 * setters the lambda calls, and keeps every other value at its default, here a five-second
 * connection timeout and the session token header name.
 */
package com.torronix.enterprise.immutables;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.torronix.enterprise.app.rpc.client.HttpRpcClientConfig;
import com.torronix.enterprise.app.rpc.client.ImmutableHttpRpcClientConfig;

import java.time.Duration;

import org.junit.jupiter.api.Test;

class ImmutableTest {

    @Test
    void buildOverridesWhatTheSpecSetsAndKeepsTheOtherDefaults() {
        ImmutableHttpRpcClientConfig config = Immutable.build(HttpRpcClientConfig.class, builder -> builder
            .setPoolSize(3)
            .setReadTimeout(Duration.ofSeconds(1)));

        assertEquals(3, config.getPoolSize());
        assertEquals(Duration.ofSeconds(1), config.getReadTimeout());
        assertEquals(Duration.ofSeconds(5), config.getConnectionTimeout());
        assertEquals("X-Rpc-Session-Token", config.getSessionTokenHeader());
    }

}
