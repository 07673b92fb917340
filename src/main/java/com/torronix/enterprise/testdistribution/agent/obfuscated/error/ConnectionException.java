/*
 * A final ServiceException subtype whose only constructor takes both a message and a cause.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.error;

final public class ConnectionException extends ServiceException {

    public ConnectionException(String message, Throwable cause) {
        super(message, cause);
    }

}
