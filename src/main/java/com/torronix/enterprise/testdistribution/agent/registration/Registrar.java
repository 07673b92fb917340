/*
 * Declares how an agent registers with a server using an API key, its capabilities and an optional
 * pool, with each HTTP request bounded by a five-second timeout.
 */
package com.torronix.enterprise.testdistribution.agent.registration;

import com.torronix.enterprise.testdistribution.broker.protocol.model.AgentCapability;
import com.torronix.enterprise.testdistribution.broker.protocol.model.PoolId;
import com.torronix.nullability.Nullable;

import java.net.URI;
import java.time.Duration;
import java.util.Set;

public interface Registrar {

    /**
     * Applies to each HTTP request of a registration attempt.
     */
    Duration REQUEST_TIMEOUT = Duration.ofSeconds(5);

    /**
     * poolId may be null; any failure reaches the caller as a checked Exception.
     */
    AgentRegistration register(URI serverUri, String apiKey, Set<AgentCapability> capabilities, @Nullable PoolId poolId) throws Exception;

}
