package com.torronix.enterprise.testdistribution.agent.obfuscated.e;

import com.google.common.reflect.TypeToken;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.reactivestreams.Publisher;

import ratpack.func.Action;

/**
 * An abstraction of a consumable stream of discrete {@link Event events}.
 *
 * @param <E> the type of the type of event
 */
public interface EventStream<E extends Enum<E> & EventType> {

    TypeToken<EventStream> streamToken = new TypeToken<EventStream>() {};

    /**
     * Extracts the event type type parameter from a given event stream type.
     */
    @SuppressWarnings("unchecked")
    static <E extends Enum<E> & EventType> Class<E> eventTypeOf(TypeToken<EventStream<E>> streamType) {
        Type type = streamType.getType();
        if (type instanceof ParameterizedType) {
            ParameterizedType parameterizedType = (ParameterizedType) type;
            Type rawType = parameterizedType.getRawType();
            if (rawType == EventStream.class) {
                Type[] actualTypeArguments = parameterizedType.getActualTypeArguments();
                if (actualTypeArguments.length == 1) {
                    Type typeArgument = actualTypeArguments[0];
                    // The cast to Class is checked at runtime, so a type argument that is a type
                    // variable or a parameterized type fails here with ClassCastException, not
                    // with the IllegalArgumentException below.
                    return (Class<E>) typeArgument;
                }
            }
        }

        // Reached for a raw EventStream token and for a token whose raw type is a subtype of
        // EventStream rather than EventStream itself.
        throw new IllegalArgumentException(streamType + " is not a EventStream type");
    }

    /**
     * Reads the stream, passing a publisher of its events to the given consumer.
     *
     * @param consumer signal consumer
     */
    void read(Action<? super Publisher<? extends Event<E>>> consumer) throws Exception;

}
