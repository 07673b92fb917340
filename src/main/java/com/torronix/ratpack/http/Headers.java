/*
 * Static helpers for Ratpack headers: copying request headers minus excluded names, formatting
 * headers as one log line, reading the client's address, and turning off proxy buffering on a
 * response.
 */
package com.torronix.ratpack.http;

import io.netty.handler.codec.http.DefaultHttpHeaders;
import io.netty.handler.codec.http.HttpHeaders;

import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import ratpack.handling.Context;

public final class Headers {

    private Headers() {}

    public static HttpHeaders filteredCopy(ratpack.http.Headers headers, CharSequence... excludedNames) {
        // Copies into a new Netty header set, so the removals below leave the request's own
        // headers untouched.
        HttpHeaders copy = new DefaultHttpHeaders().add(headers.getNettyHeaders());
        for (CharSequence name : excludedNames) {
            // Drops every value under that name, matched case-insensitively.
            copy.remove(name);
        }
        return copy;
    }

    public static String format(HttpHeaders headers) {
        // Yields one "name: value" entry per value joined by ", ", e.g. "Host: a, Accept: b"; an
        // empty set gives an empty string.
        return StreamSupport.stream(headers.spliterator(), false)
            .map(header -> header.getKey() + ": " + header.getValue())
            .collect(Collectors.joining(", "));
    }

    public static String remoteAddress(Context ctx) {
        return ctx.getRequest().getRemoteAddress().toString();
    }

    /**
     * Asks a proxy in front of the server (such as nginx) to pass the response on as it is
     * written.
     */
    public static void addDisableProxyBuffering(Context ctx) {
        ctx.getResponse().getHeaders().set("X-Accel-Buffering", "no");
    }

}
