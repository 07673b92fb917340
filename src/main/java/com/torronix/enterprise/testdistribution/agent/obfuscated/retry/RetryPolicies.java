package com.torronix.enterprise.testdistribution.agent.obfuscated.retry;

import dev.failsafe.RetryPolicy;
import dev.failsafe.RetryPolicyBuilder;

import java.io.EOFException;
import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.channels.ClosedChannelException;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import javax.net.ssl.SSLHandshakeException;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;

public class RetryPolicies {

    /**
     * Unanchored and case-insensitive, so the words may appear anywhere in the message:
     * "Connection reset by peer" and "Broken pipe" both match.
     */
    private static final Predicate<String> CONNECTION_RESET = Pattern.compile(
        "(?:" +
            "connection.*(?:reset|closed|abort|broken)" +
            "|broken.+pipe" +
            "|.*bad_record_mac" +
            ")",
        Pattern.CASE_INSENSITIVE
    ).asPredicate();

    /**
     * Anchored at both ends, so only a message exactly equal to this text counts. Extra text or a
     * different case does not match.
     */
    private static final Predicate<String> ABRUPT_CLOSE = Pattern.compile("^Abruptly closed by peer$").asPredicate();

    /**
     * Returns a new {@link RetryPolicy}-builder with retryable exceptions set to:
     * - {@link java.net.SocketException}s
     * - {@link java.net.SocketTimeoutException}s
     * - {@link java.io.EOFException}s
     * - {@link java.nio.channels.ClosedChannelException}s
     * - {@link java.net.UnknownHostException}s
     * - failures whose root cause is an {@link java.io.IOException} with a connection reset, closed, abort or broken message - see {@link #CONNECTION_RESET}
     * - {@link javax.net.ssl.SSLHandshakeException}s that represent abrupt close errors - see {@link #ABRUPT_CLOSE}
     */
    public static <T> RetryPolicyBuilder<T> builder() {
        // A failure is retried if any one of these conditions matches.
        return RetryPolicy
            .<T>builder()
            .handle(
                SocketException.class,
                SocketTimeoutException.class,
                EOFException.class,
                ClosedChannelException.class,
                UnknownHostException.class
            )
            .handleIf(RetryPolicies::isConnectionReset)
            .handleIf(RetryPolicies::isAbruptSslClose);
    }

    /**
     * Matches failures whose root cause is an {@link IOException} with a message described by {@link #CONNECTION_RESET}.
     */
    private static boolean isConnectionReset(Throwable failure) {
        // The root cause is checked, so a reset wrapped in other exceptions still counts.
        Throwable rootCause = ExceptionUtils.getRootCause(failure);
        // A null message becomes "", which never matches the pattern.
        return rootCause instanceof IOException &&
            CONNECTION_RESET.test(StringUtils.defaultString(rootCause.getMessage()));
    }

    private static boolean isAbruptSslClose(Throwable failure) {
        // Unlike isConnectionReset, this checks the failure itself and not its root cause.
        return failure instanceof SSLHandshakeException &&
            ABRUPT_CLOSE.test(StringUtils.defaultString(failure.getMessage()));
    }
}
