/*
 * Builds Jetty WebSocketClients with these settings: per-destination connection and queue limits
 * from system properties, no practical binary message size limit, no stop at JVM shutdown, a
 * 10-second stop timeout and the given connect timeout. With allowUntrusted, the client's
 * HttpClient accepts any TLS certificate and any host name. create returns a started client, while
 * createConfigured leaves starting to the caller.
 */
package com.torronix.enterprise.testdistribution.common.client.websocket;

import java.time.Duration;

import org.eclipse.jetty.client.HttpClient;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.eclipse.jetty.websocket.client.WebSocketClient;

public class WebSocketClients {

    public static WebSocketClient create(boolean allowUntrusted) {
        return createStarted(allowUntrusted, Duration.ofSeconds(5));
    }

    static WebSocketClient createStarted(boolean allowUntrusted, Duration connectTimeout) {
        WebSocketClient client = createConfigured(allowUntrusted, connectTimeout);
        start(client);
        return client;
    }

    static WebSocketClient createConfigured(boolean allowUntrusted, Duration connectTimeout) {
        WebSocketClient client = createClient(allowUntrusted);
        client.getHttpClient().setMaxConnectionsPerDestination(maxParallelConnections());
        client.getHttpClient().setMaxRequestsQueuedPerDestination(maxRequestsQueuedPerDestination());
        // Integer.MAX_VALUE lifts the size cap, so large binary frames are accepted.
        client.getPolicy().setMaxBinaryMessageSize(Integer.MAX_VALUE);
        // With stop at shutdown turned off, the owner of the client has to stop it.
        client.setStopAtShutdown(false);
        client.setStopTimeout(10000);
        client.setConnectTimeout(connectTimeout.toMillis());
        return client;
    }

    private static int maxParallelConnections() {
        // Can be overridden with, for example,
        // -Dgradle.internal.testdistribution.maxParallelConnections=8. A value that is not an
        // integer throws NumberFormatException while the client is being configured.
        return Integer.parseInt(System.getProperty("gradle.internal.testdistribution.maxParallelConnections", "4"));
    }

    private static int maxRequestsQueuedPerDestination() {
        return Integer.parseInt(System.getProperty("gradle.internal.testdistribution.maxRequestsQueuedPerDestination", "1024"));
    }

    private static WebSocketClient createClient(boolean allowUntrusted) {
        if (allowUntrusted) {
            return new WebSocketClient(new HttpClient(new TrustAllSslContextFactory()));
        } else {
            return new WebSocketClient();
        }
    }

    private static void start(WebSocketClient client) {
        try {
            client.start();
        } catch (Exception e) {
            // Wraps the checked exception from start, so callers of create do not have to handle
            // it.
            throw new RuntimeException("Failed to start WebSocketClient", e);
        }
    }

    private static class TrustAllSslContextFactory extends SslContextFactory.Client {
        TrustAllSslContextFactory() {
            setHostnameVerifier((hostname, session) -> true);
            setTrustAll(true);
        }

        /**
         * Both overrides skip Jetty's checks on the trust-all and host-name settings made in the
         * constructor.
         */
        @Override
        protected void checkTrustAll() {
            // Do nothing
        }

        @Override
        protected void checkEndPointIdentificationAlgorithm() {
            // Do nothing
        }
    }
}
