/*
 * Holds RPC header names and body content types. JettyRpcClient uses the Smile type for both the
 * request body and the Accept header.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.rpc;

import io.netty.util.AsciiString;

/**
 * Not instantiable; it exists only to hold shared constants.
 */
public final class RpcHeaders {

    public static final String REQUEST_ID_HEADER = "X-Request-Id";

    public static final String BUILD_CACHE_NODE_SESSION_TOKEN_HEADER = "X-Build-Cache-Node-Session-Token";

    public static final String RPC_SESSION_TOKEN_HEADER = "X-Rpc-Session-Token";

    public static final String RPC_METADATA_HEADER = "X-Rpc-Metadata";

    public static final AsciiString SMILE_CONTENT_TYPE = AsciiString.of("application/x-jackson-smile");
    public static final AsciiString RAW_STREAM_CONTENT_TYPE = AsciiString.of("application/x-raw-stream");

    private RpcHeaders() {}
}
