package com.torronix.enterprise.testdistribution.agent.obfuscated.e;

import com.google.common.reflect.TypeToken;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.http.HttpHeaderNames;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.reactivestreams.Publisher;

import ratpack.exec.Operation;
import ratpack.exec.Promise;
import ratpack.func.Function;
import ratpack.handling.Context;
import ratpack.http.Response;
import ratpack.stream.Streams;
import ratpack.util.Types;

/**
 * An abstraction of a consumable stream of discrete values.
 *
 * @param <T> the type of the element in the stream
 */
public interface RawStream<T> {

    /**
     * An abstract type used to represent a lack of associated metadata of a {@link RawStream}.
     *
     * @see #emptyStream
     */
    final class NoMetadata {
        public static final NoMetadata instance = new NoMetadata();

        public static final TypeToken<NoMetadata> token = Types.token(NoMetadata.class);

        private NoMetadata() {}
    }

    /**
     * Invokes the body function, with an empty stream body.
     */
    RawStream<NoMetadata> emptyStream = new RawStream<NoMetadata>() {

        @Override
        public <R> Promise<R> read(Function<? super Body<NoMetadata>, ? extends Promise<R>> reader) {
            // flatten defers calling the reader until the promise is subscribed, and an exception
            // thrown by the reader becomes a failed promise instead of escaping read.
            return Promise.flatten(() -> reader.apply(Body.empty));
        }
    };

    /**
     * The type token for a {@link RawStream} with the generic type filled in.
     */
    TypeToken<RawStream> rawStreamToken = new TypeToken<RawStream>(RawStream.class) {};

    @SuppressWarnings("unchecked")
    static <T> TypeToken<T> elementTokenOf(TypeToken<? extends RawStream<T>> streamType) {
        Type type = streamType.getType();

        if (type instanceof ParameterizedType) {
            ParameterizedType parameterizedType = (ParameterizedType) type;
            Type rawType = parameterizedType.getRawType();
            if (rawType == RawStream.class) {
                Type[] actualTypeArguments = parameterizedType.getActualTypeArguments();
                if (actualTypeArguments.length == 1) {
                    Type typeArgument = actualTypeArguments[0];
                    // Unlike EventStream.eventTypeOf, any type argument is accepted here,
                    // including parameterized ones, because it is wrapped in a TypeToken rather
                    // than cast to Class.
                    return Types.cast(Types.token(typeArgument));
                }
            }
        }

        // Thrown for raw tokens and for tokens whose raw type is a subtype of RawStream rather
        // than RawStream itself.
        throw new IllegalArgumentException(streamType + " is not a RawStream type");
    }

    /**
     * Reads the stream by passing its body to the given reader.
     *
     * @param reader a function that consumes the body, returning a promise for the result of the consumption
     * @return a promise for completion of the reading
     */
    <R> Promise<R> read(Function<? super Body<T>, ? extends Promise<R>> reader);

    /**
     * The body of a raw stream.
     *
     * @param <T> the type of metadata attached to the body
     */
    interface Body<T> {

        /**
         * An empty body with no metadata.
         */
        Body<NoMetadata> empty = of(0, NoMetadata.instance, Streams.empty());

        /**
         * Creates a body.
         *
         * @param contentLength the number of bytes that will be received as content in the given {@code publisher}
         * @param metadata arbitrary metadata attached to the body
         * @param publisher the publisher of bytes
         * @param <T> the type of the metadata
         */
        static <T> Body<T> of(long contentLength, T metadata, Publisher<? extends ByteBuf> publisher) {
            // Values are captured as given: contentLength is not compared with the bytes the
            // publisher emits, and it is not checked for being negative.
            return new Body<T>() {

                @Override
                public T metadata() {
                    return metadata;
                }

                @Override
                public long contentLength() {
                    return contentLength;
                }

                @Override
                public Publisher<? extends ByteBuf> publisher() {
                    return publisher;
                }
            };
        }

        /**
         * Creates a body with no metadata.
         *
         * @param contentLength the number of bytes that will be received as content in the given {@code publisher}
         * @param publisher the publisher of bytes
         */
        static Body<NoMetadata> of(long contentLength, Publisher<ByteBuf> publisher) {
            return of(contentLength, NoMetadata.instance, publisher);
        }

        /**
         * Arbitrary metadata associated with the body.
         */
        T metadata();

        /**
         * The number of bytes that will be received as content.
         */
        long contentLength();

        /**
         * A publisher of the bytes of the body.
         *
         * @return a publisher of the bytes of the body
         */
        Publisher<? extends ByteBuf> publisher();

        /**
         * Publish this body as the response body.
         * <p>
         * Setting the response headers should be done prior to calling this method.
         * <p>
         * This method makes the following modifications to the {@code context} ahead of writing the body bytes:
         *
         * <ul>
         * <li>Registers a {@link Context#onClose} callback that completes the returned operation.</li>
         * <li>Sets the content length response header to {@link #contentLength()}.</li>
         * <li>Calls {@link Response#send()} if {@link #contentLength()} is zero.</li>
         * </ul>
         *
         * @return an operation that will succeed when the context is closed
         */
        default Operation respondWith(Context context) {
            // The promise succeeds only from the onClose callback, so the returned operation waits
            // until the context closes, not merely until sending starts.
            return Promise.async(down -> {
                // Registered before anything is sent, so the callback is already in place whenever
                // the close happens.
                context.onClose(t -> {
                    down.success(null);
                });
                long contentLength = contentLength();
                // Set before send or sendBody, because headers are committed when sending starts
                // and cannot change after that.
                context.header(HttpHeaderNames.CONTENT_LENGTH, contentLength);

                Response response = context.getResponse();
                // A zero-length body is sent without subscribing to the publisher. For example,
                // Body.empty responds with Content-Length 0 and no stream.
                if (contentLength == 0) {
                    response.send();
                } else {
                    sendBody(response);
                }
            }).operation();
        }

        /**
         * Use the response to send this body as the response body.
         *
         * @param response the response to send
         */
        default void sendBody(Response response) {
            // bindExec ties the publisher's signals to the current execution, so a publisher
            // emitting from other threads is delivered on the execution.
            response.sendStream(Streams.bindExec(publisher()));
        }

    }

}
