/*
 * Describes one RPC route: its path under a base path, plus the request and response types
 * captured from the concrete subclass's type arguments. At construction each type is classified
 * once as a raw payload stream, an event stream or plain. Callers read these flags to choose how
 * to carry a body, and the asX methods cast a value to its stream view only when the matching flag
 * is set.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.rpc;

import static com.torronix.enterprise.testdistribution.agent.obfuscated.e.EventStream.streamToken;
import static com.torronix.enterprise.testdistribution.agent.obfuscated.e.RawStream.rawStreamToken;

import com.google.common.reflect.TypeToken;
import com.torronix.enterprise.testdistribution.agent.obfuscated.e.EventStream;
import com.torronix.enterprise.testdistribution.agent.obfuscated.e.RawStream;

import java.util.Optional;

import ratpack.util.Types;

public abstract class RpcEndpoint<REQ, RES> {

    public final String basePath;
    public final String path;
    public final String fullPath;
    public final TypeToken<REQ> requestType;
    private final boolean requestIsPayload;
    private final boolean requestIsStream;
    public final TypeToken<RES> responseType;
    private final boolean responseIsPayload;
    private final boolean responseIsStream;

    protected RpcEndpoint(String basePath, String path) {
        this.basePath = basePath;
        this.path = path;
        // Example: basePath "agent" and path "status" give "agent/status". No leading slash is
        // added here.
        this.fullPath = basePath + "/" + path;

        // The anonymous subclass lets TypeToken resolve REQ against the runtime class, which is
        // why endpoints are used through subclasses that supply the type arguments.
        this.requestType = new TypeToken<REQ>(getClass()) {};
        // isSupertypeOf is true for the token's own type and for its subtypes, so subclasses of
        // the stream types are flagged too.
        this.requestIsPayload = rawStreamToken.isSupertypeOf(requestType);
        this.requestIsStream = streamToken.isSupertypeOf(requestType);

        this.responseType = new TypeToken<RES>(getClass()) {};
        this.responseIsPayload = rawStreamToken.isSupertypeOf(responseType);
        this.responseIsStream = streamToken.isSupertypeOf(responseType);
    }

    public boolean isPlainRequest() {
        return !hasStreamRequest() && !hasPayloadRequest();
    }

    public boolean hasPayloadRequest() {
        return requestIsPayload;
    }

    public boolean hasStreamRequest() {
        return requestIsStream;
    }

    public Optional<? extends RawStream<?>> asPayloadRequest(REQ request) {
        // The cast is unchecked. Only the requestIsPayload flag, computed from the captured type,
        // makes it valid.
        return requestIsPayload ? Optional.of(Types.cast(request)) : Optional.empty();
    }

    public Optional<TypeToken<RawStream<?>>> payloadRequestType() {
        return requestIsPayload ? Optional.of(Types.cast(this.requestType)) : Optional.empty();
    }

    public boolean isPlainResponse() {
        return !hasStreamResponse() && !hasPayloadResponse();
    }

    public boolean hasPayloadResponse() {
        return responseIsPayload;
    }

    public boolean hasStreamResponse() {
        return responseIsStream;
    }

    public Optional<? extends RawStream<?>> asPayloadResponse(RES response) {
        return responseIsPayload ? Optional.of(Types.cast(response)) : Optional.empty();
    }

    public Optional<? extends EventStream<?>> asStreamResponse(RES response) {
        return responseIsStream ? Optional.of(Types.cast(response)) : Optional.empty();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
