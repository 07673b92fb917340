/*
 * Unchecked wrapper that JsonCodec throws when parsing input into an object fails.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.codec;

public final class DeserializationException extends RuntimeException {

    public DeserializationException(Throwable cause) {
        super(cause);
    }

}
