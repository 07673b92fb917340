/*
 * Contract for blocking RPC calls, with or without a session token. create returns the Jetty
 * implementation and wraps any construction failure in a RuntimeException.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.rpcclient;

import com.torronix.enterprise.testdistribution.agent.obfuscated.rpc.RpcEndpoint;

import java.net.URI;

import org.eclipse.jetty.client.HttpClient;

public interface RpcClient {

    static RpcClient create(HttpClient httpClient) {
        try {
            return new JettyRpcClient(httpClient);
        } catch (Exception e) {
            throw new RuntimeException("Failed to initialize RPC component", e);
        }
    }

    <REQ, RES, T extends RpcEndpoint<REQ, RES>> RES call(URI serverAddress, T endpoint, REQ request) throws Exception;

    <REQ, RES, T extends RpcEndpoint<REQ, RES>> RES call(URI serverAddress, T endpoint, REQ request, String sessionToken) throws Exception;

}
