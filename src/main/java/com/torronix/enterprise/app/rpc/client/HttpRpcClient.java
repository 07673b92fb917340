/*
 * Sends RPC calls as HTTP POST requests with a Smile-encoded body, then decodes the reply
 * according to the endpoint's response kind: a single Smile value, a raw byte stream with optional
 * base64 metadata in a header, or a server-sent event stream of typed JSON events. send decides
 * how the request body is produced. sendRequest wraps the call with timing logs and a per-request
 * id in the MDC. dispatchRequest picks one of the three response paths, and buildRequestSpec sets
 * the headers, limits and timeouts they share. Non-200 replies go through handleErrorBody, and
 * sizes, durations and failures are reported to the stats listener through recordMetrics.
 */
package com.torronix.enterprise.app.rpc.client;

import com.google.common.reflect.TypeToken;
import com.torronix.enterprise.testdistribution.agent.obfuscated.rpc.RpcEndpoint;
import com.torronix.enterprise.testdistribution.agent.obfuscated.rpc.RpcHeaders;
import com.torronix.enterprise.testdistribution.agent.obfuscated.rpc.RpcSessionToken;
import com.torronix.enterprise.testdistribution.agent.obfuscated.error.ConnectionException;
import com.torronix.enterprise.testdistribution.agent.obfuscated.error.ErrorException;
import com.torronix.enterprise.testdistribution.agent.obfuscated.error.ErrorResponse;
import com.torronix.enterprise.testdistribution.agent.obfuscated.error.ProtocolException;
import com.torronix.enterprise.testdistribution.agent.obfuscated.error.TransientException;
import com.torronix.enterprise.testdistribution.agent.obfuscated.metrics.RpcStats;
import com.torronix.enterprise.testdistribution.agent.obfuscated.metrics.RpcStatsListener;
import com.torronix.enterprise.testdistribution.agent.obfuscated.codec.DeserializationException;
import com.torronix.enterprise.testdistribution.agent.obfuscated.codec.JsonCodec;
import com.torronix.enterprise.testdistribution.agent.obfuscated.e.Event;
import com.torronix.enterprise.testdistribution.agent.obfuscated.e.EventStream;
import com.torronix.enterprise.testdistribution.agent.obfuscated.e.EventType;
import com.torronix.enterprise.testdistribution.agent.obfuscated.e.RawStream;
import com.torronix.ratpack.logging.ExecMdc;
import com.torronix.ratpack.util.uuid.UniqueId;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufAllocator;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpHeaderValues;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.ssl.SslContext;
import io.netty.util.AsciiString;

import java.net.URI;
import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.util.Optional;
import java.util.function.Supplier;

import javax.validation.ConstraintViolationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

import ratpack.api.Nullable;
import ratpack.exec.Promise;
import ratpack.func.Action;
import ratpack.func.Function;
import ratpack.http.Headers;
import ratpack.http.HttpUrlBuilder;
import ratpack.http.client.HttpClient;
import ratpack.http.client.ReceivedResponse;
import ratpack.http.client.RequestSpec;
import ratpack.http.client.StreamedResponse;
import ratpack.http.internal.HttpHeaderConstants;
import ratpack.sse.internal.ServerSentEventDecodingPublisher;
import ratpack.stream.bytebuf.ByteBufStreams;
import ratpack.util.Exceptions;
import ratpack.util.Types;

/**
 * All fields are final and set once, so per-call state travels only through method arguments and
 * the MDC entry under REQUEST_ID_KEY.
 */
public final class HttpRpcClient implements RpcClient {

    private static final Logger log = LoggerFactory.getLogger(HttpRpcClient.class);
    /**
     * MDC key for the per-call id; buildRequestSpec reads it back through ExecMdc to fill the
     * request-id header, so sendRequest must put it in place before the request spec runs.
     */
    private static final String REQUEST_ID_KEY = "rpcRequestId";

    private final HttpClient http;
    private final JsonCodec serialization;
    private final RpcStatsListener metricsSink;
    private final ByteBufAllocator allocator;
    private final Duration readTimeout;
    private final Duration connectTimeout;
    /**
     * Applied only to plain responses, which are buffered whole; raw and event stream responses
     * are not bounded by it.
     */
    private final int maxResponseLength;
    private final Supplier<SslContext> sslContextSupplier;
    private final AsciiString sessionTokenHeader;
    private final Clock clock;

    public HttpRpcClient(
        HttpClient http,
        JsonCodec serialization,
        RpcStatsListener metricsSink,
        ByteBufAllocator allocator,
        Duration connectTimeout,
        Duration readTimeout,
        int maxResponseLength,
        Supplier<SslContext> sslContextSupplier,
        String sessionTokenHeader,
        Clock clock
    ) {
        this.http = http;
        this.serialization = serialization;
        this.metricsSink = metricsSink;
        this.allocator = allocator;
        this.readTimeout = readTimeout;
        this.connectTimeout = connectTimeout;
        this.maxResponseLength = maxResponseLength;
        this.sslContextSupplier = sslContextSupplier;
        // The header name is converted to an AsciiString once here rather than on every request.
        this.sessionTokenHeader = AsciiString.cached(sessionTokenHeader);
        this.clock = clock;
    }

    @Override
    public <REQ, RES> Promise<RES> send(URI baseAddress, RpcEndpoint<REQ, RES> descriptor, REQ request, @Nullable RpcSessionToken sessionToken) {
        // Plain requests are serialized to Smile up front. The buffer is wrapped as unreleasable
        // so that nothing downstream can free it; only the close callback releases it, exactly
        // once.
        if (descriptor.isPlainRequest()) {
            // The serialized payload is released once the request promise completes.
            return Promise.sync(() -> serialization.toSmileBytes(request, allocator))
                .flatMap(requestBodyPayload -> sendRequest(baseAddress, descriptor.basePath, descriptor, new ByteBufPayload(Unpooled.unreleasableBuffer(requestBodyPayload)), sessionToken)
                    .close(requestBodyPayload::release));
        }
        // Event-stream request bodies are rejected as a failed promise rather than a thrown
        // exception, so callers see the error through the promise.
        if (descriptor.hasStreamRequest()) {
            return Promise.error(new UnsupportedOperationException("HTTP client does not support event requests"));
        }
        if (descriptor.hasPayloadRequest()) {
            // The payload body is only valid inside rawStream.read, so the whole request is sent
            // from within the reader. The body is read into one buffer first, released as above.
            RawStream<?> rawStream = descriptor.asPayloadRequest(request).get();
            // compose gathers the whole publisher into one ByteBuf. A 3 KB body sent in three 1 KB
            // chunks becomes a single 3 KB buffer, whose readable size is what the request
            // carries.
            return rawStream.read(handle -> ByteBufStreams.compose(handle.publisher())
                .flatMap(body -> sendRequest(baseAddress, descriptor.basePath, descriptor, new StreamPayload(handle, Unpooled.unreleasableBuffer(body)), sessionToken)
                    .close(body::release)));
        }
        // Reached when the descriptor reports none of the three request kinds.
        return Promise.error(new IllegalArgumentException("HTTP client does not support request type " + request));
    }

    private <REQ, RES> Promise<RES> sendRequest(URI baseAddress, String basePath, RpcEndpoint<REQ, RES> descriptor, RequestPayload request, RpcSessionToken sessionToken) {
        // The URI is built from the base address, then basePath, then the endpoint path, in that
        // order.
        URI uri = buildUri(baseAddress, basePath, descriptor);
        // timeResult only logs the outcome and elapsed time; metrics are recorded separately
        // inside the dispatch paths.
        return dispatchRequest(uri, descriptor, request, sessionToken)
            .timeResult((res, duration) -> {
                if (res.isSuccess()) {
                    log.debug("success response in {}ms", duration.toMillis());
                } else {
                    log.debug("error response in {}ms ({})", duration.toMillis(), res.getThrowable().toString());
                }
            })
            .onYield(() -> {
                // A fresh id is made for each call when the promise starts, so the request header
                // and any log lines written during the call carry the same value.
                var requestId = UniqueId.insecure().asString();
                MDC.put(REQUEST_ID_KEY, requestId);
            })
            // Runs whether the request succeeds or fails.
            .wiretap(result -> MDC.remove(REQUEST_ID_KEY));
    }

    private <REQ, RES> Promise<RES> dispatchRequest(URI uri, RpcEndpoint<REQ, RES> descriptor, RequestPayload request, RpcSessionToken sessionToken) {
        // Taken when the promise is built, so each recorded duration runs from here to the
        // recordMetrics call.
        var requestStart = clock.instant();
        if (descriptor.hasPayloadResponse()) {
            // The cast is needed because the stream paths are typed by their stream element, not
            // by RES; it relies on the descriptor's response-kind checks matching its declared
            // response type.
            return Types.cast(sendRawStream(uri, descriptor, request, sessionToken, requestStart));
        } else if (descriptor.hasStreamResponse()) {
            return Types.cast(sendEventStream(uri, descriptor, request, sessionToken, requestStart));
        } else {
            // Transport failures on this path are recorded with a received size of -1 and failed
            // set to true, then rethrown in client form.
            return http.request(uri, buildRequestSpec(descriptor, request, sessionToken))
                .mapError(error -> {
                    recordMetrics(descriptor, request.contentLength(), -1, requestStart, true);
                    throw toClientException(error, uri);
                })
                .map(response -> handleResponse(descriptor, response, request.contentLength(), requestStart));
        }

    }

    private <REQ, RES, T> Promise<RawStream<T>> sendRawStream(URI uri, RpcEndpoint<REQ, RES> descriptor, RequestPayload req, RpcSessionToken sessionToken, Instant requestStart) {
        // Unchecked cast that binds T to the raw-stream element type; it is correct only because
        // dispatchRequest calls this after hasPayloadResponse returned true.
        RpcEndpoint<REQ, RawStream<T>> castDescriptor = Types.cast(descriptor);
        return sendStream(uri, castDescriptor, req, sessionToken, requestStart);
    }

    private <T, REQ> Promise<RawStream<T>> sendStream(URI uri, RpcEndpoint<REQ, RawStream<T>> descriptor, RequestPayload req, RpcSessionToken sessionToken, Instant requestStart) {
        // requestStream leaves the response body unbuffered, so handleRawResponse can pass it on
        // as a stream.
        return http.requestStream(uri, buildRequestSpec(descriptor, req, sessionToken))
            .mapError(error -> {
                recordMetrics(descriptor, req.contentLength(), -1, requestStart, true);
                throw toClientException(error, uri);
            })
            .flatMap(s -> handleRawResponse(s, descriptor, req.contentLength(), requestStart));
    }

    private <REQ, RES, E extends Enum<E> & EventType> Promise<EventStream<E>> sendEventStream(URI uri, RpcEndpoint<REQ, RES> descriptor, RequestPayload request, RpcSessionToken sessionToken, Instant requestStart) {
        RpcEndpoint<REQ, EventStream<E>> castDescriptor = Types.cast(descriptor);
        return sendEvents(uri, castDescriptor, request, sessionToken, requestStart);
    }

    private <E extends Enum<E> & EventType, REQ> Promise<EventStream<E>> sendEvents(URI uri, RpcEndpoint<REQ, EventStream<E>> descriptor, RequestPayload request, RpcSessionToken sessionToken, Instant requestStart) {
        // The event enum class comes from the declared response type, so incoming event names can
        // be mapped to constants in handleEventResponse.
        Class<E> eventType = EventStream.eventTypeOf(descriptor.responseType);
        return http.requestStream(uri, buildRequestSpec(descriptor, request, sessionToken))
            .mapError((error) -> {
                recordMetrics(descriptor, request.contentLength(), -1, requestStart, true);
                throw toClientException(error, uri);
            })
            .flatMap(s -> handleEventResponse(s, descriptor, eventType, request.contentLength(), requestStart));
    }

    /**
     * Errors that TransientException recognizes are wrapped with the target URI in the message;
     * any other error is passed through Exceptions.toException.
     */
    private static Exception toClientException(Throwable error, URI uri) {
        if (TransientException.isTransient(error)) {
            return new TransientException("Request to " + uri + " failed", error);
        } else {
            return Exceptions.toException(error);
        }
    }

    /**
     * Returns an action the HTTP client runs while building each request. The SSL context supplier
     * is called on every run, so each request uses whatever context the supplier currently
     * returns.
     */
    private <REQ> Action<RequestSpec> buildRequestSpec(RpcEndpoint<REQ, ?> descriptor, RequestPayload request, RpcSessionToken sessionToken) {
        return requestSpec -> {
            requestSpec.sslContext(sslContextSupplier.get());
            // The Accept value mirrors the response kind, and the response handlers later check
            // Content-Type against the same constant.
            CharSequence expectedResponseType;
            if (descriptor.hasPayloadResponse()) {
                expectedResponseType = RpcHeaders.RAW_STREAM_CONTENT_TYPE;
            } else if (descriptor.hasStreamResponse()) {
                expectedResponseType = HttpHeaderConstants.TEXT_EVENT_STREAM_CHARSET_UTF_8;
            } else {
                expectedResponseType = RpcHeaders.SMILE_CONTENT_TYPE;
            }
            requestSpec
                .post();

            var headers = requestSpec.getHeaders();
            // The session token is optional; with null, no token header is sent.
            if (sessionToken != null) {
                headers.add(sessionTokenHeader, sessionToken.value);
            }
            // The Content-Type is Smile for every request kind, including payload requests whose
            // body is written by StreamPayload.
            headers
                .add(HttpHeaderNames.CONTENT_TYPE, RpcHeaders.SMILE_CONTENT_TYPE)
                .add(HttpHeaderNames.ACCEPT_ENCODING, HttpHeaderValues.GZIP_DEFLATE)
                .add(RpcHeaders.REQUEST_ID_HEADER, ExecMdc.get(REQUEST_ID_KEY))
                .add(HttpHeaderNames.ACCEPT, expectedResponseType);

            // The length limit is set only when the whole response will be buffered.
            if (descriptor.isPlainResponse()) {
                requestSpec.maxContentLength(maxResponseLength);
            }

            // Writes the body, and for payload requests the metadata header, as well.
            request.writeTo(requestSpec);

            requestSpec.readTimeout(readTimeout);
            requestSpec.connectTimeout(connectTimeout);
        };
    }

    /**
     * Turns a streamed reply into a RawStream without buffering it. A Content-Length of "1024"
     * gives 1024, and an absent header gives -1; a non-numeric value makes Long.valueOf throw.
     */
    private <T> Promise<RawStream<T>> handleRawResponse(StreamedResponse response, RpcEndpoint<?, RawStream<T>> descriptor, int requestBodySize, Instant requestStart) {
        String contentType = response.getHeaders().get(HttpHeaderNames.CONTENT_TYPE);
        long contentLength = Optional.ofNullable(response.getHeaders().get(HttpHeaderNames.CONTENT_LENGTH)).map(Long::valueOf).orElse(-1L);
        if (response.getStatusCode() == HttpResponseStatus.OK.code()) {
            if (RpcHeaders.RAW_STREAM_CONTENT_TYPE.toString().equals(contentType)) {
                // Metadata is read before the stream is handed out, so a missing or undecodable
                // header fails the call before any body is consumed.
                T metadata = readMetadata(response, descriptor);
                return Promise.value(new RawStream<T>() {
                    @Override
                    public <R> Promise<R> read(Function<? super Body<T>, ? extends Promise<R>> reader) {
                        // Metrics for a successful raw stream are recorded only once the caller's
                        // reader promise completes, with failed passed as false whatever that
                        // result is.
                        return Promise.flatten(() -> reader.apply(Body.of(contentLength, metadata, response.getBody()))
                            .wiretap(result -> recordMetrics(descriptor, requestBodySize, contentLength, requestStart, false)));
                    }
                });
            } else {
                // A 200 reply with the wrong content type counts as a failed call and becomes a
                // ProtocolException naming the status and headers.
                recordMetrics(descriptor, requestBodySize, contentLength, requestStart, true);
                throw unexpectedResponse(descriptor, "expected raw stream response", response.getStatusCode(), response.getHeaders());
            }
        } else {
            recordMetrics(descriptor, requestBodySize, contentLength, requestStart, true);
            // The error body is buffered whole and released in finally, because handleErrorBody
            // always ends in a throw.
            return ByteBufStreams.compose(response.getBody())
                .map(body -> {
                    try {
                        return handleErrorBody(descriptor, body, contentType, response.getStatusCode(), response.getHeaders());
                    } finally {
                        body.release();
                    }
                });
        }
    }

    /**
     * With no metadata header, the call succeeds only when the endpoint declares NoMetadata, and
     * its shared instance is returned; otherwise the header is decoded from base64 into the
     * declared metadata type.
     */
    private <T> T readMetadata(StreamedResponse response, RpcEndpoint<?, RawStream<T>> descriptor) {
        String metadataHeader = response.getHeaders().get(RpcHeaders.RPC_METADATA_HEADER);
        var metadataType = RawStream.elementTokenOf(descriptor.responseType);
        if (metadataHeader == null) {
            if (metadataType.equals(RawStream.NoMetadata.token)) {
                @SuppressWarnings("unchecked")
                T cast = (T) RawStream.NoMetadata.instance;
                return cast;
            } else {
                throw unexpectedResponse(descriptor, "missing X-Rpc-Metadata", response.getStatusCode(), response.getHeaders());
            }
        } else {
            return serialization.fromBase64(metadataType, metadataHeader);
        }
    }

    private <E extends Enum<E> & EventType> Promise<EventStream<E>> handleEventResponse(StreamedResponse response, RpcEndpoint<?, ?> descriptor, Class<E> eventType, int requestBodySize, Instant requestStart) {
        String contentType = response.getHeaders().get(HttpHeaderNames.CONTENT_TYPE);
        long contentLength = Optional.ofNullable(response.getHeaders().get(HttpHeaderNames.CONTENT_LENGTH)).map(Long::valueOf).orElse(-1L);
        if (response.getStatusCode() == HttpResponseStatus.OK.code()) {
            if (HttpHeaderConstants.TEXT_EVENT_STREAM_CHARSET_UTF_8.toString().equals(contentType)) {
                // Each SSE event's name selects an enum constant through Enum.valueOf, which
                // throws for unknown names. The constant's payload token then decides how the
                // event data is decoded from JSON.
                return Promise.value(reader -> reader.execute(
                    new ServerSentEventDecodingPublisher(response.getBody(), allocator)
                        .map(event -> {
                            E type = Enum.valueOf(eventType, event.getEvent());
                            TypeToken<?> payloadType = type.payloadToken();
                            Object data = serialization.fromJson(payloadType, event.getData());
                            return Event.of(type, data);
                        })
                ));
            } else {
                recordMetrics(descriptor, requestBodySize, contentLength, requestStart, true);
                throw unexpectedResponse(descriptor, "expected event stream response", response.getStatusCode(), response.getHeaders());
            }
        } else {
            // As with raw streams, a non-200 event reply is recorded as failed before its body is
            // parsed for an error.
            recordMetrics(descriptor, requestBodySize, contentLength, requestStart, true);
            return ByteBufStreams.compose(response.getBody())
                .map(body -> {
                    try {
                        return handleErrorBody(descriptor, body, contentType, response.getStatusCode(), response.getHeaders());
                    } finally {
                        body.release();
                    }
                });
        }
    }

    /**
     * The duration is measured at call time. A received size of -1 stands for an unknown or unread
     * response body.
     */
    private void recordMetrics(RpcEndpoint<?, ?> descriptor, long sentBodySize, long receivedBodySize, Instant requestStart, boolean failed) {
        metricsSink.recordSent(descriptor, new RpcStats(sentBodySize, receivedBodySize, Duration.between(requestStart, clock.instant()), failed));
    }

    /**
     * responseSize is taken before any decoding moves the reader index. The buffer is released in
     * the finally block on every path.
     */
    private <REQ, RES> RES handleResponse(RpcEndpoint<REQ, RES> descriptor, ReceivedResponse response, int requestBodySize, Instant requestStart) {
        ByteBuf body = response.getBody().getBuffer();
        int responseSize = body.readableBytes();
        try {
            String contentType = response.getHeaders().get(HttpHeaderNames.CONTENT_TYPE);
            if (response.getStatusCode() != HttpResponseStatus.OK.code()) {
                return handleErrorBody(descriptor, body, contentType, response.getStatusCode(), response.getHeaders());
            } else if (RpcHeaders.SMILE_CONTENT_TYPE.toString().equals(contentType)) {
                try {
                    // Metrics are recorded only after decoding succeeds, so a decoding failure is
                    // counted once, by the catch below.
                    var res = serialization.fromSmileBytes(descriptor.responseType, body);
                    recordMetrics(descriptor, requestBodySize, responseSize, requestStart, false);
                    return res;
                } catch (DeserializationException e) {
                    throw new ConnectionException(descriptor + " - Failed to deserialize response to type: "
                        + descriptor.responseType, e);
                } catch (ConstraintViolationException e) {
                    throw new ConnectionException(descriptor + " - Failed to validate response", e);
                }
            } else {
                throw unexpectedResponse(descriptor, "expected smile response", response);
            }
        } catch (Exception e) {
            recordMetrics(descriptor, requestBodySize, responseSize, requestStart, true);
            throw e;
        } finally {
            body.release();
        }
    }

    /**
     * Every branch ends in a throw: a parsable JSON body becomes an ErrorException, while an
     * unparsable, invalid or non-JSON body becomes a ConnectionException or ProtocolException. The
     * generic return type lets callers write return around it.
     */
    private <RES> RES handleErrorBody(RpcEndpoint<?, ?> descriptor, ByteBuf body, String contentType, int statusCode, Headers headers) {
        if (HttpHeaderValues.APPLICATION_JSON.toString().equals(contentType)) {
            try {
                var rpcErrorResponse = serialization.fromJsonBytes(ErrorResponse.TYPE, body);
                throw new ErrorException(rpcErrorResponse);
            } catch (DeserializationException e) {
                throw new ConnectionException(descriptor + " - Expected error response for non 200 JSON response, failed to deserialize ", e);
            } catch (ConstraintViolationException e) {
                throw new ConnectionException(descriptor + " - Failed to validate error response", e);
            }
        } else {
            throw unexpectedResponse(descriptor, "expected JSON response", statusCode, headers);
        }
    }

    private ProtocolException unexpectedResponse(RpcEndpoint<?, ?> descriptor, String message, ReceivedResponse response) {
        return unexpectedResponse(descriptor, message, response.getStatusCode(), response.getHeaders());
    }

    private ProtocolException unexpectedResponse(RpcEndpoint<?, ?> descriptor, String message, int statusCode, Headers headers) {
        // Example message: descriptor text, then " - expected smile response (status: 500,
        // headers: [...])". No cause is attached.
        return new ProtocolException(descriptor + " - " + message + " " + describeResponse(statusCode, headers), null);
    }

    private String describeResponse(int statusCode, Headers headers) {
        return "(status: " + statusCode + ", headers: [" + describeHeaders(headers) + "])";
    }

    private String describeHeaders(Headers headers) {
        // The Date header is left out of the description; the other headers are formatted as
        // received.
        var headersCopy = com.torronix.ratpack.http.Headers.filteredCopy(headers, HttpHeaderNames.DATE);
        return com.torronix.ratpack.http.Headers.format(headersCopy);
    }

    private URI buildUri(URI baseAddress, String basePath, RpcEndpoint<?, ?> descriptor) {
        return HttpUrlBuilder.base(baseAddress)
            .path(basePath)
            .path(descriptor.path)
            .build();
    }

    /**
     * Request body abstraction: writeTo fills the request spec, and contentLength is the size
     * reported to metrics as bytes sent.
     */
    interface RequestPayload {
        void writeTo(RequestSpec requestSpec);

        int contentLength();
    }

    static final class ByteBufPayload implements RequestPayload {
        private final ByteBuf payload;

        ByteBufPayload(ByteBuf payload) {
            this.payload = payload;
        }

        @Override
        public void writeTo(RequestSpec requestSpec) {
            // A slice shares the bytes but has its own indexes, so writing never moves the
            // payload's reader index and contentLength stays correct.
            requestSpec.getBody().buffer(payload.slice());
        }

        @Override
        public int contentLength() {
            return payload.readableBytes();
        }
    }

    /**
     * Non-static because writeTo uses the enclosing client's codec and allocator to encode the
     * metadata header.
     */
    final class StreamPayload implements RequestPayload {
        private final RawStream.Body<?> handle;
        private final ByteBuf body;

        StreamPayload(RawStream.Body<?> handle, ByteBuf body) {
            this.handle = handle;
            this.body = body;
        }

        @Override
        public void writeTo(RequestSpec requestSpec) {
            var metadata = handle.metadata();
            // Metadata travels as a base64 header, and only when the stream carries real metadata.
            if (!(metadata instanceof RawStream.NoMetadata)) {
                requestSpec.getHeaders().set(RpcHeaders.RPC_METADATA_HEADER, serialization.toBase64(metadata, allocator));
            }
            // Ratpack 1.9 sends a request body from a buffer only, so the body goes out whole,
            // with its Content-Length.
            requestSpec.getBody().buffer(body.slice());
        }

        @Override
        public int contentLength() {
            // Reports the length declared by the stream handle, narrowed to int, rather than the
            // size of the buffered body.
            return (int) handle.contentLength();
        }
    }
}
