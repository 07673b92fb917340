/*
 * A final ServiceException subtype whose only constructor takes both a message and a cause.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.error;

public final class ProtocolException extends ServiceException {

    public ProtocolException(String message, Throwable cause) {
        super(message, cause);
    }

}
