/*
 * Wraps another Registrar and repeats its register call using a Failsafe retry policy. Only
 * ServiceException and TimeoutException trigger another attempt, with no limit on the number of
 * retries. Any other exception ends the loop at once, and so does the abort condition once it
 * turns true. Each failed attempt is logged with its attempt number.
 */
package com.torronix.enterprise.testdistribution.agent.registration;

import com.torronix.enterprise.testdistribution.agent.obfuscated.error.ServiceException;
import com.torronix.enterprise.testdistribution.agent.obfuscated.retry.RetryPolicies;
import com.torronix.enterprise.testdistribution.broker.protocol.model.AgentCapability;
import com.torronix.enterprise.testdistribution.broker.protocol.model.PoolId;
import com.torronix.nullability.Nullable;

import dev.failsafe.Failsafe;
import dev.failsafe.RetryPolicy;
import dev.failsafe.event.ExecutionAttemptedEvent;

import java.net.URI;
import java.time.Duration;
import java.time.temporal.ChronoUnit;
import java.util.Set;
import java.util.concurrent.TimeoutException;
import java.util.function.BooleanSupplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RetryingRegistrar implements Registrar {

    /**
     * Failsafe treats -1 as no retry limit.
     */
    private static final int UNLIMITED_RETRIES = -1;

    private static final Logger LOGGER = LoggerFactory.getLogger(RetryingRegistrar.class);

    private final Registrar registrar;
    private final BooleanSupplier abortCondition;

    public RetryingRegistrar(Registrar delegate, BooleanSupplier abortCondition) {
        this.registrar = delegate;
        this.abortCondition = abortCondition;
    }

    @Override
    public AgentRegistration register(URI gradleEnterpriseUri, String apiKey, Set<AgentCapability> capabilities, @Nullable PoolId poolId) {
        // Delays start at 10 ms and grow by 1.5 each retry (10, 15, 22.5 ms and so on), reaching
        // the 10 s cap after 18 retries. Jitter then shifts each delay by up to 10%.
        RetryPolicy<Object> retryPolicy = RetryPolicies.<Object>builder()
                .handle(ServiceException.class, TimeoutException.class)
                .abortIf((r, t) -> abortCondition.getAsBoolean())
                .withBackoff(10, Duration.ofSeconds(10).toMillis(), ChronoUnit.MILLIS, 1.5)
                .withJitter(0.1)
                .withMaxRetries(UNLIMITED_RETRIES)
                .onFailedAttempt(event -> logAttemptFailure(gradleEnterpriseUri, event))
                .build();
        // Failsafe rethrows the last failure. Checked exceptions arrive wrapped in
        // FailsafeException, since this method declares none.
        return Failsafe.with(retryPolicy)
                .get(() -> registrar.register(gradleEnterpriseUri, apiKey, capabilities, poolId));
    }

    private static void logAttemptFailure(URI gradleEnterpriseUri, ExecutionAttemptedEvent<?> event) {
        // When debug is on, the exception is left without a placeholder, so SLF4J prints its stack
        // trace. Otherwise it fills the last placeholder and only its toString is shown.
        if (LOGGER.isDebugEnabled()) {
            LOGGER.warn("Registration attempt #{} with {} failed", event.getAttemptCount(), gradleEnterpriseUri, event.getLastException());
        } else {
            LOGGER.warn("Registration attempt #{} with {} failed with {}", event.getAttemptCount(), gradleEnterpriseUri, event.getLastException());
        }
    }

}
