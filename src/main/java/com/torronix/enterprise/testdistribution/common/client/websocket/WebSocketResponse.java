package com.torronix.enterprise.testdistribution.common.client.websocket;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.torronix.nullability.Nullable;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * The server's answer to an upgrade request that it did not accept.
 */
public final class WebSocketResponse {

    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    private final int status;
    @Nullable
    private final String mediaType;
    @Nullable
    private final String encoding;
    private final byte[] content;

    public WebSocketResponse(int status, @Nullable String mediaType, @Nullable String encoding, byte[] content) {
        this.status = status;
        this.mediaType = mediaType;
        this.encoding = encoding;
        this.content = content;
    }

    public int statusCode() {
        return status;
    }

    /**
     * The media type of the body, without parameters such as the charset.
     */
    @Nullable
    public String contentType() {
        return mediaType;
    }

    /**
     * Reads the JSON body as the given type.
     */
    public <T> T readEntity(Class<T> type) throws IOException {
        Charset charset = encoding != null ? Charset.forName(encoding) : StandardCharsets.UTF_8;
        return OBJECT_MAPPER.readValue(new String(content, charset), type);
    }

    @Override
    public String toString() {
        return "WebSocketResponse{status=" + status + ", contentType=" + mediaType + "}";
    }
}
