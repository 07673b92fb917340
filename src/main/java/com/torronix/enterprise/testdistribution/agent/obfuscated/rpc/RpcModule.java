/*
 * Guice module that assembles the RPC stack from the application module (metrics and codecs) and
 * the RPC client and server configuration modules.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.rpc;

import com.google.inject.AbstractModule;
import com.torronix.enterprise.app.rpc.client.RpcClientModule;
import com.torronix.enterprise.app.rpc.server.RpcServerConfigModule;

public final class RpcModule extends AbstractModule {

    @Override
    protected void configure() {
        install(new ApplicationModule());
        install(new RpcClientModule());
        install(new RpcServerConfigModule());
    }
}
