/*
 * Base class for one server RPC operation. It pairs a shared descriptor, which supplies the URL
 * path and the request and response types, with a handle method that turns a decoded request and a
 * session into a response promise. RpcHandler consults requiresSession, sessionTokenHeader and
 * isAuthorized before it calls handle. bindEndpoints gathers subclasses into a Guice set keyed by
 * a common supertype.
 */
package com.torronix.enterprise.app.rpc.server;

import com.google.inject.Binder;
import com.google.inject.multibindings.Multibinder;
import com.torronix.enterprise.testdistribution.agent.obfuscated.rpc.RpcHeaders;
import com.torronix.nullability.Nullable;

import ratpack.exec.Promise;
import ratpack.handling.Context;

public abstract class RpcEndpoint<REQ, RES, SES> {

    public final com.torronix.enterprise.testdistribution.agent.obfuscated.rpc.RpcEndpoint<REQ, RES> descriptor;

    protected RpcEndpoint(com.torronix.enterprise.testdistribution.agent.obfuscated.rpc.RpcEndpoint<REQ, RES> descriptor) {
        this.descriptor = descriptor;
    }

    public boolean requiresSession() {
        return true;
    }

    public String sessionTokenHeader() {
        return RpcHeaders.RPC_SESSION_TOKEN_HEADER;
    }

    public boolean isAuthorized(SES session) {
        return true;
    }

    public final String path() {
        return descriptor.path;
    }

    /**
     * session is null when requiresSession() returns false.
     */
    public abstract Promise<RES> handle(Context ctx, REQ req, @Nullable SES session);

    /**
     * Every class goes into the one multibound set for endpointSuperType, so a second call with
     * the same supertype adds to that set.
     */
    @SafeVarargs
    public static <T extends RpcEndpoint<?, ?, ?>> void bindEndpoints(Binder binder, Class<T> endpointSuperType, Class<? extends T>... endpoints) {
        Multibinder<T> bindings = Multibinder.newSetBinder(binder, endpointSuperType);
        for (Class<? extends T> endpoint : endpoints) {
            bindings.addBinding()
                    .to(endpoint);
        }
    }

}
