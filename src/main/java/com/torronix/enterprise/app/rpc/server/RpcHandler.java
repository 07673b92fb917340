/*
 * Serves one endpoint over HTTP POST. It checks Content-Type and Accept, authenticates the session
 * token, decodes the body, calls the endpoint and encodes its result. Choices made early
 * (RequestFormat, ResponseFormat, RpcSessionToken) are stored in the request registry and read
 * back by later steps and by RpcErrorHandler. The descriptor sets one of three response forms: a
 * plain JSON or Smile body, a raw byte stream with metadata in a header, or server-sent events.
 * Every request that gets past logging records size, duration and failure in the stats listener
 * when the connection closes.
 */
package com.torronix.enterprise.app.rpc.server;

import com.google.common.reflect.TypeToken;
import com.torronix.ratpack.http.CloseConnectionOnShutdownService;
import com.torronix.ratpack.http.Headers;
import com.torronix.ratpack.stream.StreamUtils;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufAllocator;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpHeaderValues;
import io.netty.handler.codec.http.HttpResponseStatus;

import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;

import javax.validation.ConstraintViolationException;

import org.reactivestreams.Publisher;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.torronix.enterprise.testdistribution.agent.obfuscated.rpc.RpcHeaders;
import com.torronix.enterprise.testdistribution.agent.obfuscated.rpc.RpcSessionToken;
import com.torronix.enterprise.testdistribution.agent.obfuscated.error.ErrorException;
import com.torronix.enterprise.testdistribution.agent.obfuscated.error.ErrorResponse.ErrorType;
import com.torronix.enterprise.testdistribution.agent.obfuscated.error.ProtocolException;
import com.torronix.enterprise.testdistribution.agent.obfuscated.metrics.RpcStats;
import com.torronix.enterprise.testdistribution.agent.obfuscated.metrics.RpcStatsListener;
import com.torronix.enterprise.testdistribution.agent.obfuscated.codec.DeserializationException;
import com.torronix.enterprise.testdistribution.agent.obfuscated.codec.JsonCodec;
import com.torronix.enterprise.testdistribution.agent.obfuscated.e.Event;
import com.torronix.enterprise.testdistribution.agent.obfuscated.e.EventStream;
import com.torronix.enterprise.testdistribution.agent.obfuscated.e.RawStream;

import ratpack.exec.Promise;
import ratpack.func.Action;
import ratpack.func.Function;
import ratpack.handling.Context;
import ratpack.handling.Handler;
import ratpack.http.internal.HttpHeaderConstants;
import ratpack.sse.ServerSentEvents;
import ratpack.util.Types;

public final class RpcHandler<REQ, RES, SES> implements Handler {

    private static final Logger LOG = LoggerFactory.getLogger(RpcHandler.class);

    private final RpcEndpoint<REQ, RES, SES> endpoint;
    private final JsonCodec serialization;
    private final RpcStatsListener metricsSink;
    private final ByteBufAllocator allocator;
    private final SessionValidator<SES> sessionValidator;
    private final CloseConnectionOnShutdownService closeConnectionOnShutdown;
    private final RpcServerConfig config;
    private final Clock clock;

    public RpcHandler(
        RpcEndpoint<REQ, RES, SES> endpoint,
        JsonCodec serialization,
        RpcStatsListener metricsSink, ByteBufAllocator allocator,
        SessionValidator<SES> sessionValidator, CloseConnectionOnShutdownService closeConnectionOnShutdownService,
        RpcServerConfig config, Clock clock
    ) {
        this.endpoint = endpoint;
        this.metricsSink = metricsSink;
        this.serialization = serialization;
        this.allocator = allocator;
        this.sessionValidator = sessionValidator;
        this.closeConnectionOnShutdown = closeConnectionOnShutdownService;
        this.config = config;
        this.clock = clock;
    }

    @Override
    public void handle(Context ctx) throws Exception {
        LOG.debug(
            "received request from {} to {} of {} bytes",
            Headers.remoteAddress(ctx),
            ctx.getRequest().getPath(),
            ctx.header("Content-Length").map(Long::parseLong).orElse(-1L)
        );

        ctx.getResponse().noCompress();

        // Runs once the response is finished, so it also covers error responses. Content-Length is
        // absent for streamed bodies, which gives -1, and any status other than 200 counts as a
        // failure.
        ctx.onClose(outcome -> {
            long responseLength = Optional.ofNullable(outcome.getResponse().getHeaders().get(HttpHeaderNames.CONTENT_LENGTH)).map(Long::valueOf).orElse(-1L);

            metricsSink.recordReceived(
                endpoint.descriptor,
                new RpcStats(
                    responseLength,
                    ctx.getRequest().getContentLength(),
                    Duration.between(ctx.getRequest().getTimestamp(), clock.instant()),
                    outcome.getResponse().getStatus().getCode() != HttpResponseStatus.OK.code()
                )
            );
        });

        String contentType = ctx.getRequest().getHeaders().get(HttpHeaderNames.CONTENT_TYPE);

        RequestFormat requestFormat;
        // Matching is exact string equality, so a value with parameters, such as application/json;
        // charset=utf-8, is rejected.
        if (HttpHeaderValues.APPLICATION_JSON.toString().equals(contentType)) {
            requestFormat = RequestFormat.JSON;
        } else if (RpcHeaders.SMILE_CONTENT_TYPE.toString().equals(contentType)) {
            requestFormat = RequestFormat.SMILE;
        } else {
            // Goes to the ClientErrorHandler in the registry, which under RpcInstaller's prefix is
            // RpcErrorHandler, and sends an empty 415.
            ctx.clientError(HttpResponseStatus.UNSUPPORTED_MEDIA_TYPE.code());
            return;
        }

        // Kept for readRequest, which runs later inside the chosen byContent branch.
        ctx.getRequest().add(requestFormat);

        // The Accept header picks the branch. Payload and stream endpoints accept only their own
        // media type, while plain endpoints accept JSON or Smile and record which one, so
        // writeResponse encodes to match.
        ctx.byContent(byContent -> {
            if (endpoint.descriptor.hasPayloadResponse()) {
                byContent.type(RpcHeaders.RAW_STREAM_CONTENT_TYPE.toString(), () -> handleRequest(ctx));
            } else if (endpoint.descriptor.hasStreamResponse()) {
                byContent.type(HttpHeaderConstants.TEXT_EVENT_STREAM_CHARSET_UTF_8.toString(), () -> handleRequest(ctx));
            } else {
                byContent.json(() -> {
                    ctx.getRequest().add(ResponseFormat.JSON);
                    handleRequest(ctx);
                });

                byContent.type(RpcHeaders.SMILE_CONTENT_TYPE.toString(), () -> {
                    ctx.getRequest().add(ResponseFormat.SMILE);
                    handleRequest(ctx);
                });
            }
        });
    }

    private void handleRequest(Context ctx) {
        // Authentication comes before the body is read, so a rejected request never has its
        // payload decoded; an exception, whether thrown or carried in a promise, ends at the
        // server error handler.
        authenticate(ctx).then(session ->
            readRequest(ctx)
                .flatMap(req -> endpoint.handle(ctx, req, session))
                .then(res -> {
                    try {
                        writeResponse(ctx, res);
                    } catch (Throwable e) {
                        // writeResponse declares Exception, which this lambda cannot throw
                        // directly; rethrow passes it on unwrapped.
                        throw rethrow(e);
                    }
                })
        );
    }

    private Promise<SES> authenticate(Context ctx) {
        if (endpoint.requiresSession()) {
            String sessionTokenString = ctx.header(endpoint.sessionTokenHeader()).orElse(null);
            if (sessionTokenString == null) {
                // Thrown synchronously rather than as a failed promise, before any body is read.
                throw new ErrorException(
                    ErrorType.INVALID_SESSION,
                    "No " + endpoint.sessionTokenHeader() + " provided"
                );
            }

            RpcSessionToken token = new RpcSessionToken(sessionTokenString);
            // Added before validation, so RpcErrorHandler keys its log throttling on this token
            // even when the session turns out to be invalid or unauthorized.
            ctx.getRequest().add(token);

            // An empty Optional means an unknown token and gives INVALID_SESSION; a found session
            // that isAuthorized rejects gives UNAUTHORIZED.
            return sessionValidator.findSession(token)
                .map(sessionOpt -> {
                    if (sessionOpt.isPresent()) {
                        SES session = sessionOpt.get();

                        if (endpoint.isAuthorized(session)) {
                            return session;
                        }

                        throw new ErrorException(
                            ErrorType.UNAUTHORIZED,
                            "Session token is not authorized for operation"
                        );
                    }

                    throw new ErrorException(
                        ErrorType.INVALID_SESSION,
                        "Invalid session token"
                    );
                });
        } else {
            return Promise.ofNull();
        }
    }

    private Promise<REQ> readRequest(Context ctx) {
        if (endpoint.descriptor.isPlainRequest()) {
            // flatten defers reading the registry and the body until the promise runs.
            return Promise
                .flatten(() -> {
                    RequestFormat requestFormat = ctx.getRequest().get(RequestFormat.class);

                    return ctx.getRequest().getBody()
                        .map(typedData -> {
                            if (requestFormat == RequestFormat.JSON) {
                                return serialization.fromJsonBytes(endpoint.descriptor.requestType, typedData.getBuffer());
                            } else if (requestFormat == RequestFormat.SMILE) {
                                return serialization.fromSmileBytes(endpoint.descriptor.requestType, typedData.getBuffer());
                            } else {
                                throw new UnsupportedOperationException();
                            }
                        });
                })
                .onError(DeserializationException.class, error -> {
                    throw new ErrorException(ErrorType.INVALID_REQUEST, "unable to deserialize request payload");
                })
                .onError(ConstraintViolationException.class, e -> {
                    throw new ErrorException(ErrorType.INVALID_REQUEST, "validation of request body failed: " + e.getMessage());
                });
        } else {
            // A request that is not plain must be a raw stream, with its metadata type taken from
            // the descriptor's token.
            Optional<TypeToken<RawStream<?>>> rawStreamRequestTypeOpt = endpoint.descriptor.payloadRequestType();

            if (rawStreamRequestTypeOpt.isPresent()) {
                TypeToken<RawStream<?>> rawStreamTypeToken = rawStreamRequestTypeOpt.get();
                return Types.cast(openRawStream(ctx, Types.cast(rawStreamTypeToken)));
            } else {
                throw new UnsupportedOperationException("unsupported request type: " + endpoint.descriptor.requestType);
            }
        }
    }

    private <T> Promise<RawStream<T>> openRawStream(Context ctx, TypeToken<RawStream<T>> rawStreamRequestType) {
        return Promise.sync(
            () -> {
                // Metadata is decoded eagerly, so a missing or bad header fails the promise before
                // the endpoint's handle runs; the body stream is opened only when the endpoint
                // calls read.
                T metadata = readMetadata(ctx, rawStreamRequestType);

                return new RawStream<T>() {
                    @Override
                    public <R> Promise<R> read(Function<? super Body<T>, ? extends Promise<R>> reader) {
                        // Long.MAX_VALUE as the maximum means no size limit cuts the body stream
                        // off here; the declared content length is passed along for the reader.
                        return Promise.flatten(
                            () -> reader.apply(
                                Body.of(
                                    ctx.getRequest().getContentLength(),
                                    metadata,
                                    ctx.getRequest().getBodyStream(Long.MAX_VALUE)
                                )
                            )
                        );
                    }
                };
            }
        );
    }

    private <T> T readMetadata(Context ctx, TypeToken<? extends RawStream<T>> rawStreamRequestType) {
        TypeToken<T> metadataType = RawStream.elementTokenOf(rawStreamRequestType);

        // The header value is decoded with serialization.fromBase64 into the element type. If the
        // header is absent, that is accepted only when the element type is NoMetadata, which
        // yields the shared instance; otherwise a ProtocolException naming the descriptor is
        // thrown.
        return ctx.header(RpcHeaders.RPC_METADATA_HEADER)
            .map(encoded -> serialization.fromBase64(metadataType, encoded))
            .orElseGet(() -> {
                if (metadataType.equals(RawStream.NoMetadata.token)) {
                    return Types.cast(RawStream.NoMetadata.instance);
                }
                throw newRpcException(endpoint.descriptor, "missing X-Rpc-Metadata");
            });
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private void writeResponse(Context ctx, RES response) throws Exception {
        if (endpoint.descriptor.isPlainResponse()) {
            // Set in handle's byContent branches; only plain endpoints reach here, and those
            // branches always add one.
            ResponseFormat responseFormat = ctx.getRequest().get(ResponseFormat.class);
            CharSequence contentType;
            ByteBuf body;

            if (responseFormat == ResponseFormat.JSON) {
                contentType = HttpHeaderValues.APPLICATION_JSON;
                body = serialization.toJsonBytes(response, allocator);
            } else if (responseFormat == ResponseFormat.SMILE) {
                contentType = RpcHeaders.SMILE_CONTENT_TYPE;
                body = serialization.toSmileBytes(response, allocator);
            } else {
                throw new UnsupportedOperationException();
            }

            // The guard avoids computing the elapsed time when debug logging is off.
            if (LOG.isDebugEnabled()) {
                LOG.debug(
                    "sending response of {} bytes ({}ms)",
                    body.readableBytes(),
                    elapsed(ctx).toMillis()
                );
            }

            ctx.getResponse()
                .contentType(contentType)
                .send(body);
        } else {
            // The payload form is tried before the stream form; a response that matches neither is
            // an IllegalStateException.
            Optional<? extends RawStream<?>> rawStreamOpt = endpoint.descriptor.asPayloadResponse(response);

            if (rawStreamOpt.isPresent()) {
                writeRawStream(rawStreamOpt.get(), ctx);
            } else {
                Optional<? extends EventStream<?>> eventStreamOpt = endpoint.descriptor.asStreamResponse(response);

                if (eventStreamOpt.isPresent()) {
                    writeEventStream(eventStreamOpt.get(), ctx);
                } else {
                    throw new IllegalStateException("Unhandled response type for descriptor: " + endpoint.descriptor);
                }
            }
        }
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private void writeRawStream(RawStream<?> stream, Context ctx) {
        stream
            .read(body -> {
                Object metadata = body.metadata();

                // Mirrors readMetadata: NoMetadata is signalled by leaving the header out.
                if (!(metadata instanceof RawStream.NoMetadata)) {
                    ctx.header(RpcHeaders.RPC_METADATA_HEADER, serialization.toBase64(metadata, allocator));
                }

                ctx.getResponse().noCompress();

                // body.respondWith sends the response; the no-op then below subscribes to the
                // promise, because Ratpack promises do nothing until then is called.
                return body.respondWith(ctx).promise();
            })
            .then(Action.noop());
    }

    private void writeEventStream(EventStream<?> eventStream, Context ctx) throws Exception {
        // Headers are set before rendering, since they cannot change once the event stream has
        // started.
        Headers.addDisableProxyBuffering(ctx);

        eventStream.read(publisher -> {
            Publisher<Event<?>> events = Types.cast(publisher);

            AtomicReference<Instant> lastItemAtRef = new AtomicReference<>(clock.instant());

            Publisher<? extends Event<?>> forkedEvents = StreamUtils.fork(
                events,
                0,
                1,
                Action.noop()
            ).wiretap(e -> {
                if (e.isComplete() || e.isError()) {
                    lastItemAtRef.set(null);
                } else if (e.isData()) {
                    lastItemAtRef.set(clock.instant());
                }
            });

            closeConnectionOnShutdown.register(ctx);

            // Clears any Content-Type already on the response before the server-sent events are
            // rendered.
            ctx.getResponse().getHeaders().remove(HttpHeaderConstants.CONTENT_TYPE);

            // Each event goes out with its type's enum name as the event name and its data encoded
            // as a JSON string.
            ctx.render(ServerSentEvents.serverSentEvents(forkedEvents, sse -> sse
                .event(sse.getItem().getType().name())
                .data(serialization.toJson(sse.getItem().getData()))
            ));
        });
    }

    /**
     * Measured from the request's arrival timestamp, the same start the stats use on close.
     */
    private Duration elapsed(Context ctx) {
        return Duration.between(ctx.getRequest().getTimestamp(), clock.instant());
    }

    /**
     * The message is the descriptor's string, a dash and the text, with no cause.
     */
    private static ProtocolException newRpcException(com.torronix.enterprise.testdistribution.agent.obfuscated.rpc.RpcEndpoint<?, ?> descriptor, String message) {
        return new ProtocolException(descriptor + " - " + message, null);
    }

    /**
     * The unchecked cast lets T be inferred as RuntimeException at the call site, so a checked
     * exception escapes without wrapping. The RuntimeException return type only lets callers write
     * throw rethrow(e), so the compiler sees the branch end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Stored in the request registry by handle and read by readRequest.
     */
    private enum RequestFormat {
        JSON, SMILE
    }

    /**
     * Stored by the plain-response byContent branches and read by writeResponse.
     */
    private enum ResponseFormat {
        JSON, SMILE
    }

}
