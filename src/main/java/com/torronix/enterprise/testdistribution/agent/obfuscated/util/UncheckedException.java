package com.torronix.enterprise.testdistribution.agent.obfuscated.util;

/**
 * Wraps exceptions to be rethrown in un-checked form.
 */
public final class UncheckedException extends RuntimeException {

    /**
     * The given exception becomes the cause, so its message and stack trace stay reachable.
     */
    public UncheckedException(Throwable e) {
        super(e);
    }

}
