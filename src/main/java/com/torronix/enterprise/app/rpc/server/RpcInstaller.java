/*
 * Mounts a service's endpoints on a Ratpack chain. Everything sits under one path prefix, and each
 * endpoint becomes a POST route served by its own RpcHandler. The injected codec, allocator, stats
 * listener, config and clock are shared by all of them.
 */
package com.torronix.enterprise.app.rpc.server;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.torronix.ratpack.http.CloseConnectionOnShutdownService;

import io.netty.buffer.ByteBufAllocator;

import java.time.Clock;

import ratpack.handling.Chain;

import com.torronix.enterprise.testdistribution.agent.obfuscated.metrics.RpcStatsListener;
import com.torronix.enterprise.testdistribution.agent.obfuscated.codec.JsonCodec;

@Singleton
public final class RpcInstaller {

    private final JsonCodec serialization;
    private final RpcErrorHandler errorHandler;
    private final ByteBufAllocator allocator;
    private final RpcStatsListener metricsSink;
    private final RpcServerConfig config;
    private final Clock clock;
    private final CloseConnectionOnShutdownService closeConnectionOnShutdown;

    @Inject
    RpcInstaller(
        JsonCodec serialization, RpcErrorHandler errorHandler,
        ByteBufAllocator allocator, RpcStatsListener metricsSink,
        RpcServerConfig config, Clock clock,
        CloseConnectionOnShutdownService closeConnectionOnShutdown
    ) {
        this.serialization = serialization;
        this.errorHandler = errorHandler;
        this.allocator = allocator;
        this.metricsSink = metricsSink;
        this.config = config;
        this.clock = clock;
        this.closeConnectionOnShutdown = closeConnectionOnShutdown;
    }

    public <SES, E extends RpcEndpoint<?, ?, SES>> void installEndpoints(
        Chain chain, String base, SessionValidator<SES> sessionValidator, Iterable<E> endpoints
    ) throws Exception {
        chain.prefix(base, c -> {
            // Putting RpcErrorHandler in this prefix's registry makes it the client and server
            // error handler for every route below, which renders ErrorException results and
            // throttles logging.
            c.register(r -> r.add(errorHandler));

            for (RpcEndpoint<?, ?, SES> endpoint : endpoints) {
                // Only POST is routed; every handler gets the same session validator, and an
                // endpoint's path is relative to the prefix.
                c.post(endpoint.path(), new RpcHandler<>(endpoint, serialization, metricsSink, allocator, sessionValidator, closeConnectionOnShutdown, config, clock));
            }
        });
    }

}
