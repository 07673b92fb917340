/*
 * Looks up the session for a token asynchronously; an empty Optional makes RpcHandler reject the
 * request as an invalid session.
 */
package com.torronix.enterprise.app.rpc.server;

import java.util.Optional;

import ratpack.exec.Promise;

import com.torronix.enterprise.testdistribution.agent.obfuscated.rpc.RpcSessionToken;

public interface SessionValidator<T> {

    Promise<Optional<T>> findSession(RpcSessionToken sessionToken);

}
