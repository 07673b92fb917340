package com.torronix.enterprise.testdistribution.common.client.websocket;

import java.time.Duration;

public final class PingConfig {

    private static final PingConfig DEFAULTS = new PingConfig(Duration.ofSeconds(10), Duration.ofSeconds(60));

    private final Duration interval;
    private final Duration timeout;

    private PingConfig(Duration interval, Duration timeout) {
        this.interval = interval;
        this.timeout = timeout;
    }

    public static PingConfig defaults() {
        return DEFAULTS;
    }

    /**
     * Time between two pings.
     */
    public Duration interval() {
        return interval;
    }

    /**
     * The connection is dropped when nothing was received from the peer for this long.
     */
    public Duration timeout() {
        return timeout;
    }
}
