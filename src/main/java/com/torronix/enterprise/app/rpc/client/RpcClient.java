/*
 * Contract for sending a typed request to an RPC endpoint at a URI, with an optional session
 * token, and getting the response as a Ratpack promise.
 */
package com.torronix.enterprise.app.rpc.client;

import com.torronix.enterprise.testdistribution.agent.obfuscated.rpc.RpcEndpoint;
import com.torronix.enterprise.testdistribution.agent.obfuscated.rpc.RpcSessionToken;
import com.torronix.nullability.Nullable;

import java.net.URI;
import java.security.cert.CertificateException;

import ratpack.exec.Promise;

public interface RpcClient {

    <REQ, RES> Promise<RES> send(URI uri, RpcEndpoint<REQ, RES> endpoint, REQ request, @Nullable RpcSessionToken sessionToken);

    /**
     * Checks only the causes, never the throwable itself. Returns true at the first
     * CertificateException in the chain and false once the chain ends.
     */
    static boolean isCertificateError(Throwable throwable) {
        Throwable cause = throwable.getCause();
        if (cause == null) {
            return false;
        }

        if (cause instanceof CertificateException) {
            return true;
        }

        return isCertificateError(cause);
    }
}
