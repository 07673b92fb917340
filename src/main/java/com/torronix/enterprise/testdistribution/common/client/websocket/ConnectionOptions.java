/*
 * Holds the settings for opening a WebSocket connection: the target URI, a contributor of request
 * headers, and how long the upgrade request may take. Instances come only from the two create
 * factories, and the shorter factory fills in a thirty-second timeout.
 */
package com.torronix.enterprise.testdistribution.common.client.websocket;

import java.net.URI;
import java.time.Duration;
import java.util.Objects;

public final class ConnectionOptions {

    /**
     * Used whenever create is called without an explicit timeout.
     */
    private static final Duration DEFAULT_UPGRADE_TIMEOUT = Duration.ofSeconds(30);

    private final URI uri;
    /**
     * A contributor rather than a fixed map, so header values such as authorization can differ on
     * each request.
     */
    private final HeaderContributor headers;
    private final Duration timeout;

    private ConnectionOptions(URI uri, HeaderContributor headers, Duration timeout) {
        // Each argument is checked here, so a null fails at construction with a
        // NullPointerException naming the field, not later during the connect.
        this.uri = Objects.requireNonNull(uri, "uri");
        this.headers = Objects.requireNonNull(headers, "headers");
        this.timeout = Objects.requireNonNull(timeout, "timeout");
    }

    public static ConnectionOptions create(URI uri, HeaderContributor headers) {
        return create(uri, headers, DEFAULT_UPGRADE_TIMEOUT);
    }

    public static ConnectionOptions create(URI uri, HeaderContributor headers, Duration timeout) {
        return new ConnectionOptions(uri, headers, timeout);
    }

    public URI uri() {
        return uri;
    }

    public HeaderContributor headers() {
        return headers;
    }

    /**
     * How long the upgrade request may take.
     */
    public Duration timeout() {
        return timeout;
    }
}
