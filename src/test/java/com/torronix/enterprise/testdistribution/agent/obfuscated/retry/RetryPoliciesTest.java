/*
 * Runs tasks that always throw through a Failsafe executor built from RetryPolicies, and counts
 * the attempts to see which failures are retried.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.retry;

import dev.failsafe.Failsafe;
import dev.failsafe.FailsafeExecutor;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLHandshakeException;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class RetryPoliciesTest {

    /**
     * withMaxRetries(2) means a retried failure runs three times in all, while one that is not
     * retried runs once; the 1 ms delay keeps the test fast.
     */
    private final FailsafeExecutor<Object> failsafe = Failsafe.with(RetryPolicies.builder().withMaxRetries(2).withDelay(Duration.ofMillis(1)).build());

    private int attempts(Exception failure) {
        AtomicInteger attempts = new AtomicInteger();
        // The task always throws, so every run ends in the failure after the policy gives up.
        assertThrows(Exception.class, () -> failsafe.run(() -> {
            attempts.incrementAndGet();
            throw failure;
        }));
        return attempts.get();
    }

    @Test
    void retriesTransientNetworkFailuresOnly() {
        assertEquals(3, attempts(new RuntimeException(new IOException("Connection reset by peer"))));
        // The two handshake messages differ only by a trailing period, and only the one without it
        // is retried, so the message must match exactly.
        assertEquals(3, attempts(new SSLHandshakeException("Abruptly closed by peer")));
        assertEquals(1, attempts(new SSLHandshakeException("Abruptly closed by peer.")));
        // A reset message on IllegalStateException is not retried, nor is an IOException cause
        // about disk space.
        assertEquals(1, attempts(new IllegalStateException("Connection reset")));
        assertEquals(1, attempts(new RuntimeException(new IOException("No space left on device"))));
    }
}
