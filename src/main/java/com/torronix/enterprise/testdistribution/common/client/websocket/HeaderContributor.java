package com.torronix.enterprise.testdistribution.common.client.websocket;

import java.util.Map;

/**
 * Adds headers to a request. Called for each request, so the values may change between calls.
 */
@FunctionalInterface
public interface HeaderContributor {

    String AUTHORIZATION = "Authorization";

    void addHeaders(Map<String, String> headers);
}
