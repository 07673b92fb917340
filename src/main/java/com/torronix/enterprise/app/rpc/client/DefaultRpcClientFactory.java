/*
 * Builds RPC clients from an injected base HTTP client config. Each call copies that config into a
 * builder, lets the caller override fields, and passes the merged values to a new HttpRpcClient
 * along with the shared serializer, stats listener, buffer allocator and clock.
 */
package com.torronix.enterprise.app.rpc.client;

import com.torronix.enterprise.immutables.Immutable;
import com.torronix.enterprise.testdistribution.agent.obfuscated.metrics.RpcStatsListener;
import com.torronix.enterprise.testdistribution.agent.obfuscated.codec.JsonCodec;

import io.netty.buffer.ByteBufAllocator;

import java.time.Clock;
import java.util.function.Consumer;

import javax.inject.Inject;
import javax.inject.Singleton;

import ratpack.http.client.HttpClient;
import ratpack.http.client.HttpClientSpec;
import ratpack.util.Exceptions;

@Singleton
final class DefaultRpcClientFactory implements RpcClientFactory {
    private final JsonCodec serializer;
    private final ByteBufAllocator allocator;
    private final HttpRpcClientConfig config;
    private final RpcStatsListener metricsSink;
    private final Clock clock;

    @Inject
    public DefaultRpcClientFactory(JsonCodec serialization, ByteBufAllocator allocator, HttpRpcClientConfig config, RpcStatsListener metricsSink, Clock clock) {
        this.serializer = serialization;
        this.allocator = allocator;
        this.config = config;
        this.metricsSink = metricsSink;
        this.clock = clock;
    }

    @Override
    public RpcClient create(Consumer<? super ImmutableHttpRpcClientConfig.Builder> config) {
        var newConfig = Immutable.build(HttpRpcClientConfig.class, builder -> {
            // Copying the base config first lets the caller's consumer override only the fields it
            // sets. Copying after accept would wipe out those overrides.
            builder.from(this.config);
            config.accept(builder);
        });

        try {
            // Each call builds its own pooled HttpClient, sized from the merged config. The SSL
            // context is passed as a method reference, so it is not read here.
            return new HttpRpcClient(
                    HttpClient.of((HttpClientSpec spec) -> spec
                            .poolSize(newConfig.getPoolSize())
                            .idleTimeout(newConfig.getPoolIdleTimeout())),
                    serializer,
                    metricsSink,
                    allocator,
                    newConfig.getConnectionTimeout(),
                    newConfig.getReadTimeout(),
                    newConfig.getMaxResponseLength(),
                    newConfig::getSslContext,
                    newConfig.getSessionTokenHeader(),
                    this.clock);
        } catch (Exception e) {
            // Checked exceptions thrown while building the client are rethrown unchecked.
            throw Exceptions.uncheck(e);
        }
    }
}
