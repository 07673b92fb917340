package com.torronix.enterprise.app.rpc.client;

import java.util.function.Consumer;

/**
 * Creates {@link RpcClient} instance with customized configuration.
 */
public interface RpcClientFactory {

    /**
     * The default factory pre-fills the builder with the bound configuration.
     */
    RpcClient create(Consumer<? super ImmutableHttpRpcClientConfig.Builder> config);
}
