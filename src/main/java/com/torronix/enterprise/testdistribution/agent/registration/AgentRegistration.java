package com.torronix.enterprise.testdistribution.agent.registration;

import java.net.URI;
import java.time.Duration;

import org.immutables.value.Value;

/**
 * The result of a registration with the server. Not to be confused with the message of the same
 * name that the agent sends to the broker.
 */
@Value.Immutable
public interface AgentRegistration {

    static AgentRegistration create(URI distributionBrokerUri, String token, Duration refreshInterval) {
        return ImmutableRegistration.create(distributionBrokerUri, token, refreshInterval);
    }

    URI getDistributionBrokerUri();

    @Value.Redacted
    String getToken();

    /**
     * The registration is renewed after this interval.
     */
    Duration getRefreshInterval();
}
