package com.torronix.ratpack.stream;

import org.reactivestreams.Publisher;

import ratpack.func.Action;
import ratpack.stream.Streams;
import ratpack.stream.TransformablePublisher;

public final class StreamUtils {

    private StreamUtils() {}

    /**
     * Consumes the publisher on a forked execution, buffering its items until the subscriber asks
     * for them; items still buffered when the subscription is cancelled go to the disposer. The
     * fork of Ratpack 1.9 sizes its buffer itself, so the two bounds are not applied.
     */
    public static <T> TransformablePublisher<T> fork(Publisher<T> publisher, int minBuffered, int maxBuffered, Action<? super T> disposer) {
        return Streams.fork(publisher, Action.noop(), disposer);
    }

}
