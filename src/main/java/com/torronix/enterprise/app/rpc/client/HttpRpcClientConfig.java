package com.torronix.enterprise.app.rpc.client;

import com.torronix.enterprise.immutables.Defaultable;
import com.torronix.enterprise.immutables.Immutable;
import com.torronix.enterprise.immutables.ImmutableBuilder;
import com.torronix.enterprise.testdistribution.agent.obfuscated.rpc.RpcHeaders;
import com.torronix.obfuscation.KeepNameAndProperties;

import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslContextBuilder;
import io.netty.handler.ssl.util.InsecureTrustManagerFactory;

import java.time.Duration;

import javax.net.ssl.SSLException;

import org.immutables.value.Value;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Defaultable
@KeepNameAndProperties
public interface HttpRpcClientConfig extends Immutable<HttpRpcClientConfig, ImmutableHttpRpcClientConfig, ImmutableHttpRpcClientConfig.Builder> {
    /**
     * Maximum number of connections to pool out of idle connections.
     */
    default int getPoolSize() {
        return 20;
    }

    /**
     * Idle timeout for connections in the pool.
     */
    default Duration getPoolIdleTimeout() {
        return Duration.ofMinutes(3);
    }

    /**
     * Timeout for establishing a connection with the server.
     */
    default Duration getConnectionTimeout() {
        return Duration.ofSeconds(5);
    }

    /**
     * Timeout for reading a response from the server after a connection was established.
     */
    default Duration getReadTimeout() {
        return Duration.ofSeconds(30);
    }

    /**
     * Maximum size of a response, in bytes.
     */
    default int getMaxResponseLength() {
        // 100 * 1024 * 1024 = 104,857,600 bytes (100 MiB), which still fits in an int.
        return 100 * 1024 * 1024;
    }

    /**
     * Allow communication with a server with untrusted root certificates.
     */
    default boolean getAllowUntrustedSsl() {
        return false;
    }

    /**
     * Custom header to use when transmitting a client session token.
     */
    default String getSessionTokenHeader() {
        return RpcHeaders.RPC_SESSION_TOKEN_HEADER;
    }

    /**
     * Computed once per instance on first call and then cached, so the warning below is logged
     * once per config, not once per connection.
     */
    @Value.Lazy
    default SslContext getSslContext() {
        try {
            if (getAllowUntrustedSsl()) {
                LOGGER.warn("Allowing untrusted SSL RPC connections");
                return SslContextBuilder.forClient()
                        .trustManager(InsecureTrustManagerFactory.INSTANCE)
                        .build();
            } else {
                return SslContextBuilder.forClient().build();
            }
        } catch (SSLException e) {
            // SSLException is checked; wrapping lets the getter, and suppliers built on it, throw
            // no checked exceptions.
            throw new IllegalStateException("Unable to create SSL context for RPC client", e);
        }
    }

    /**
     * Interface fields are implicitly static and final, so all implementations share this logger.
     */
    Logger LOGGER = LoggerFactory.getLogger(HttpRpcClientConfig.class);

    interface ConfigBuilder extends ImmutableBuilder<HttpRpcClientConfig, ImmutableHttpRpcClientConfig.Builder> {
    }
}
