/*
 * Describes an error as a numeric code plus a message, maps the code back to an ErrorType, and
 * renders itself as a JSON HTTP response.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.error;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.common.collect.Iterables;
import com.google.common.reflect.TypeToken;
import com.torronix.obfuscation.KeepProperties;

import io.netty.handler.codec.http.HttpHeaderValues;

import java.util.Arrays;

import ratpack.api.Nullable;
import ratpack.handling.Context;
import ratpack.jackson.Jackson;
import ratpack.render.Renderable;
import ratpack.util.Types;

@KeepProperties
final public class ErrorResponse implements Renderable {

    public final static TypeToken<ErrorResponse> TYPE = Types.token(ErrorResponse.class);

    public final int code;

    public final String message;

    @KeepProperties
    public enum ErrorType {

        INVALID_REQUEST(1),
        INVALID_SESSION(2),
        SERVER_ERROR(3),
        UNAUTHORIZED(4);

        public final int code;

        ErrorType(int code) {
            this.code = code;
        }

    }

    /**
     * The constructor is private, so instances come only from of or from JSON deserialization;
     * only code and message are stored, and getType is excluded from JSON.
     */
    @SuppressWarnings("WeakerAccess")
    @JsonCreator
    private ErrorResponse(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Nullable
    @JsonIgnore
    public ErrorType getType() {
        // Scans the four types linearly by code; an unknown code such as 7 yields null rather than
        // throwing.
        return Iterables.find(Arrays.asList(ErrorType.values()), i -> i.code == code, null);
    }

    public static ErrorResponse of(ErrorType errorType, String message) {
        return new ErrorResponse(errorType.code, message);
    }

    @Override
    public void render(Context ctx) throws Exception {
        // Only SERVER_ERROR maps to 500; every other type gets 400, including UNAUTHORIZED and an
        // unknown (null) type.
        int statusCode = getType() == ErrorType.SERVER_ERROR ? 500 : 400;
        ctx.getResponse()
            .status(statusCode)
            .contentType(HttpHeaderValues.APPLICATION_JSON);
        ctx.render(Jackson.json(this));
    }

}
