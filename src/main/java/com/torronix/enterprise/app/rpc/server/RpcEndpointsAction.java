/*
 * Ratpack chain action that gathers every endpoint of type E from the registry and mounts them
 * under serviceName() through RpcInstaller.
 */
package com.torronix.enterprise.app.rpc.server;

import com.google.common.reflect.TypeToken;

import ratpack.func.Action;
import ratpack.handling.Chain;
import ratpack.registry.Registry;

public abstract class RpcEndpointsAction
    <S, E extends RpcEndpoint<?, ?, S>, V extends SessionValidator<S>>
    implements Action<Chain> {

    /**
     * The anonymous TypeToken subclass resolves E and V against the concrete subclass, so a
     * subclass must fix both type arguments for the registry lookups to find anything.
     */
    private final TypeToken<E> endpointType = new TypeToken<E>(getClass()) {};
    private final TypeToken<V> sessionValidatorType = new TypeToken<V>(getClass()) {};

    @Override
    public final void execute(Chain chain) throws Exception {
        // All registered endpoints of type E share the single session validator of type V.
        Registry registry = chain.getRegistry();
        RpcInstaller installer = registry.get(RpcInstaller.class);
        V sessionValidator = registry.get(sessionValidatorType);
        Iterable<? extends E> endpoints = registry.getAll(endpointType);

        installer.installEndpoints(chain, serviceName(), sessionValidator, endpoints);
    }

    protected abstract String serviceName();

}
