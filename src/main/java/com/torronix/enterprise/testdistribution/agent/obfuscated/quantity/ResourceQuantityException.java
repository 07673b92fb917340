/*
 * Error raised when a resource quantity is malformed or too large; each ErrorType holds its
 * message and builds the exception through toException, since the constructor is private.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.quantity;

public final class ResourceQuantityException extends IllegalArgumentException {

    public enum ErrorType {

        MALFORMED("the value is not a valid resource quantity"),

        TOO_LARGE("value exceeds maximum of 2^63-1");

        private final String message;

        ErrorType(String message) {
            this.message = message;
        }

        ResourceQuantityException toException() {
            return new ResourceQuantityException(this);
        }

    }

    /**
     * Lets callers branch on the kind of failure without parsing the message text.
     */
    public final ErrorType type;

    private ResourceQuantityException(ErrorType type) {
        super(type.message);
        this.type = type;
    }

}
