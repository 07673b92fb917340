package com.torronix.enterprise.testdistribution.agent.registration;

/**
 * Not a ServiceException, so a rejection is never retried.
 */
public class RegistrationRejectedException extends RuntimeException {

    public RegistrationRejectedException(String message) {
        super(message);
    }

}
