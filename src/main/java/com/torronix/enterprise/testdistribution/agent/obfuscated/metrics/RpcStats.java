/*
 * Holds the figures for one RPC call: body sizes sent and received, its duration and whether it
 * failed; the recorder treats negative sizes as absent.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.metrics;

import java.time.Duration;

public final class RpcStats {

    public final long sentBodySize;
    public final long receivedBodySize;
    public final Duration duration;
    public final boolean failed;

    public RpcStats(long sentBodySize, long receivedBodySize, Duration duration, boolean failed) {
        this.sentBodySize = sentBodySize;
        this.receivedBodySize = receivedBodySize;
        this.duration = duration;
        this.failed = failed;
    }
}
