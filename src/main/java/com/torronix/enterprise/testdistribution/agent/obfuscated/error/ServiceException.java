/*
 * Abstract unchecked base for the service errors here; each subclass uses either the message-only
 * or the message-and-cause constructor.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.error;

abstract public class ServiceException extends RuntimeException {

    public ServiceException(String message) {
        super(message);
    }

    public ServiceException(String message, Throwable cause) {
        super(message, cause);
    }

}
