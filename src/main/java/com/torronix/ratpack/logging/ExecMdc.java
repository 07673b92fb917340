package com.torronix.ratpack.logging;

import org.slf4j.MDC;

/**
 * Reads the logging MDC of the current execution.
 */
public final class ExecMdc {

    private ExecMdc() {}

    public static String get(String key) {
        return MDC.get(key);
    }

}
