/*
 * Binds HttpRpcClientConfig from the /rpcClient config path, maps RpcClientFactory to
 * DefaultRpcClientFactory, and provides a singleton RpcClient built from that config.
 */
package com.torronix.enterprise.app.rpc.client;

import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.torronix.enterprise.config.ConfigBinding;
import com.torronix.guice.StatelessModule;

public final class RpcClientModule extends StatelessModule {

    @Override
    protected void configureBindings() {
        ConfigBinding.of(binder(), "/rpcClient", HttpRpcClientConfig.class);
        bind(RpcClientFactory.class).to(DefaultRpcClientFactory.class);
    }

    @Provides
    @Singleton
    RpcClient provideClient(RpcClientFactory rpcClientFactory) {
        // The empty consumer leaves every field as the bound config sets it.
        return rpcClientFactory.create(builder -> {});
    }
}
