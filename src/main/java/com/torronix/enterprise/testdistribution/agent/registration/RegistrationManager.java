package com.torronix.enterprise.testdistribution.agent.registration;

import com.google.common.annotations.VisibleForTesting;
import com.torronix.enterprise.testdistribution.agent.obfuscated.config.AgentConfig;
import com.torronix.enterprise.testdistribution.agent.obfuscated.format.DurationFormat;

import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RegistrationManager implements RegistrationProvider, AutoCloseable {
    private static final Logger LOGGER = LoggerFactory.getLogger(RegistrationManager.class);

    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private final List<RegistrationListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Null until the first attempt ends. Afterwards it holds either the registration or a supplier
     * that rethrows the last failure, so callers see that failure until a later attempt succeeds.
     */
    private final AtomicReference<Supplier<AgentRegistration>> registrationSupplier = new AtomicReference<>();
    private final AtomicReference<Renewal> renewal = new AtomicReference<>();
    private final AtomicBoolean registering = new AtomicBoolean(false);

    private final Registrar registrar;
    private final AgentConfig config;

    public RegistrationManager(Registrar registrar, AgentConfig config) {
        this.registrar = registrar;
        this.config = config;
    }

    /**
     * Synchronized, so a caller that arrives while another registers for the first time waits for
     * that attempt instead of finding no registration.
     */
    @Override
    public synchronized AgentRegistration getRegistration() {
        if (isUnregistered()) {
            LOGGER.debug("Registering agent for the first time.");
            register();
        } else if (renewal.get().isExpired()) {
            LOGGER.debug("Agent registration expired. Preempting scheduled registration if necessary.");
            // Re-registers here only when no attempt is running and the scheduled renewal was
            // stopped before it began or has failed. Otherwise that attempt is left to finish and
            // the current value is returned.
            boolean scheduledRegistrationCancelled = cancelScheduledRenewal();
            if (scheduledRegistrationCancelled) {
                LOGGER.debug("Scheduled registration task was cancelled. Registering agent.");
                register();
            }
        }
        return fetchRegistration();
    }

    public void addListener(RegistrationListener listener) {
        listeners.add(listener);
    }

    public void removeListener(RegistrationListener listener) {
        listeners.remove(listener);
    }

    private void register() {
        // A concurrent caller or renewal returns at once instead of starting a second
        // registration.
        if (!registering.compareAndSet(false, true)) {
            // Registration is already running
            return;
        }
        try {
            AgentRegistration registration = registrar.register(config.serverUri(), config.apiKey(), config.capabilities(), config.poolId());
            Duration refreshInterval = registration.getRefreshInterval();
            LOGGER.info("Successfully registered with {} (will be refreshed in {})", config.serverUri(), DurationFormat.format(refreshInterval));
            registrationSupplier.set(() -> registration);
            // The renewal runs on the single executor thread after the same interval that sets the
            // expiry, so a late renewal is caught by the expiry check in getRegistration.
            ScheduledFuture<?> renewalFuture = executor.schedule(this::register, refreshInterval.toMillis(), TimeUnit.MILLISECONDS);
            renewal.set(new Renewal(renewalFuture, refreshInterval));
            listeners.forEach(listener -> listener.onTokenRenewed(registration.getToken()));
        } catch (Exception e) {
            RuntimeException failure = new RuntimeException("Failed to register with Gradle Enterprise server at " + config.serverUri(), e);
            // No renewal is scheduled after a failure.
            registrationSupplier.set(() -> {
                throw failure;
            });
            listeners.forEach(listener -> listener.onTokenRenewalFailed(failure));
        } finally {
            // Reset in finally so a failed attempt does not block later ones.
            registering.set(false);
        }
    }

    /**
     * True until a registration succeeds, so a failed first attempt is tried again on the next call.
     */
    private boolean isUnregistered() {
        return renewal.get() == null;
    }

    private AgentRegistration fetchRegistration() {
        return registrationSupplier.get().get();
    }

    @VisibleForTesting
    boolean cancelScheduledRenewal() {
        return !registering.get() && renewal.get().cancel();
    }

    @Override
    public void close() {
        // Also drops a pending renewal and interrupts one in progress.
        executor.shutdownNow();
    }

    private static class Renewal {
        private final ScheduledFuture<?> renewalFuture;
        private final Instant expiresAt;

        private Renewal(ScheduledFuture<?> renewalFuture, Duration registrationValidity) {
            this.renewalFuture = renewalFuture;
            expiresAt = Instant.now().plus(registrationValidity);
        }

        private boolean isExpired() {
            return expiresAt.isBefore(Instant.now());
        }

        private boolean cancel() {
            // A future that is already cancelled, or has run and failed, counts as success, so the
            // caller registers again. Passing false never interrupts a renewal that is already
            // running.
            return renewalFuture.isDone() || renewalFuture.cancel(false);
        }
    }
}
