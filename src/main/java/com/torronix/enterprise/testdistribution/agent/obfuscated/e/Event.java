package com.torronix.enterprise.testdistribution.agent.obfuscated.e;

/**
 * Immutable pair of an event type and its payload; instances are only created through of(), which
 * checks the payload against the type's payload token.
 */
public final class Event<E extends Enum<E> & EventType> {

    /**
     * What type of event is this?
     */
    public E getType() {
        return type;
    }

    /**
     * The payload data of the event.
     */
    public Object getData() {
        return data;
    }

    /**
     * Interprets {@link #getData()} as an instance of the given type.
     *
     * @throws ClassCastException if not cast-able to {@code type}
     */
    public <T> T dataAs(Class<T> type) {
        return type.cast(data);
    }

    private final E type;
    private final Object data;

    private Event(E type, Object data) {
        this.type = type;
        this.data = data;
    }

    /**
     * Factory method for creating an typed event.
     *
     * @throws IllegalStateException if the given data is not of the expected type for the given type
     */
    public static <E extends Enum<E> & EventType> Event<E> of(E type, Object data) {
        // isInstance is false for null, so a null payload is always rejected. Generic payload
        // types are checked by raw class only, e.g. any List passes for a List<String> token.
        if (type.payloadToken().getRawType().isInstance(data)) {
            return new Event<>(type, data);
        } else {
            throw new IllegalStateException(data + " is not a " + type.payloadToken().getType().getTypeName());
        }
    }

    @Override
    public String toString() {
        return "Event{" +
                "type=" + type +
                ", data=" + data +
                '}';
    }
}
