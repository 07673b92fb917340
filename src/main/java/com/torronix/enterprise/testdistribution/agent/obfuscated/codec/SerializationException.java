/*
 * Unchecked wrapper that JsonCodec throws when writing an object as text or bytes fails.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.codec;

public final class SerializationException extends RuntimeException {

    public SerializationException(Throwable cause) {
        super(cause);
    }

}
