/*
 * Guice wiring that makes injected RpcStatsListener instances resolve to the metrics-recording
 * RpcMetricsRecorder.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.metrics;

import com.google.inject.AbstractModule;

public final class RpcMetricsModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(RpcStatsListener.class).to(RpcMetricsRecorder.class);
    }
}
