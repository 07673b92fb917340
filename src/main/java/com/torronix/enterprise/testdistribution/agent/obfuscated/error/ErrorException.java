/*
 * Carries a structured ErrorResponse as an unchecked ServiceException, using the response's
 * message as the exception message.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.error;

public class ErrorException extends ServiceException {

    public final ErrorResponse error;

    public ErrorException(ErrorResponse.ErrorType errorType, String message) {
        this(ErrorResponse.of(errorType, message));
    }

    public ErrorException(ErrorResponse error) {
        super(error.message);
        this.error = error;
    }

    public static boolean isInvalidSession(Throwable t) {
        // Returns false for anything that is not an ErrorException, and also when getType finds no
        // matching code, because null never equals INVALID_SESSION.
        return (t instanceof ErrorException) && (((ErrorException) t).error.getType() == ErrorResponse.ErrorType.INVALID_SESSION);
    }

}
