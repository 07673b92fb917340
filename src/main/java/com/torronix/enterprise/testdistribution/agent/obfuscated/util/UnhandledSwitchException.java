/*
 * Signals a switch value with no matching case; the message names the value's runtime class and
 * its text.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.util;

public final class UnhandledSwitchException extends RuntimeException {

    public UnhandledSwitchException(Object value) {
        super("Unhandled switch value (" + value.getClass().getName() + "): " + value);
    }

}
