/*
 * Guice module that requires some other module to bind MetricRegistry and installs the RPC metrics
 * and codec modules.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.rpc;

import com.codahale.metrics.MetricRegistry;
import com.google.inject.AbstractModule;
import com.torronix.enterprise.testdistribution.agent.obfuscated.codec.CodecModule;
import com.torronix.enterprise.testdistribution.agent.obfuscated.metrics.RpcMetricsModule;

public final class ApplicationModule extends AbstractModule {

    @Override
    protected void configure() {
        // Makes injector creation fail if no module binds MetricRegistry.
        requireBinding(MetricRegistry.class);
        install(new RpcMetricsModule());
        install(new CodecModule());
    }
}
