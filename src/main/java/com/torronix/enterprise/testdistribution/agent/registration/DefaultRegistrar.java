/*
 * Registers this agent with a server in two steps: a version compatibility check through the
 * CompatibilityChecker, then a registration call through the RpcClient. An accepted response
 * becomes an AgentRegistration holding the broker URI, token and refresh interval. An incompatible
 * agent or a rejected request ends in RegistrationRejectedException.
 */
package com.torronix.enterprise.testdistribution.agent.registration;

import com.torronix.enterprise.testdistribution.agent.obfuscated.api.RegistrationEndpoint;
import com.torronix.enterprise.testdistribution.agent.obfuscated.api.registration.RegistrationRequest;
import com.torronix.enterprise.testdistribution.agent.obfuscated.api.registration.RegistrationResponse;
import com.torronix.enterprise.testdistribution.agent.obfuscated.rpcclient.RpcClient;
import com.torronix.enterprise.testdistribution.broker.protocol.model.AgentCapability;
import com.torronix.enterprise.testdistribution.broker.protocol.model.PoolId;
import com.torronix.nullability.Nullable;

import java.net.URI;
import java.util.Objects;
import java.util.Set;

public class DefaultRegistrar implements Registrar {

    private final RpcClient rpcClient;
    private final CompatibilityChecker compatibilityChecker;

    public DefaultRegistrar(RpcClient rpcClient, CompatibilityChecker compatibilityChecker) {
        this.rpcClient = rpcClient;
        this.compatibilityChecker = compatibilityChecker;
    }

    @Override
    public AgentRegistration register(URI gradleEnterpriseUri, String apiKey, Set<AgentCapability> capabilities, @Nullable PoolId poolId) throws Exception {
        // throwIncompatible throws as soon as it is handed a message, which stops register before
        // the API key is sent.
        compatibilityChecker.checkCompatibility(gradleEnterpriseUri).ifIncompatible(DefaultRegistrar::throwIncompatible);

        // Capabilities travel only inside the pool spec, so with a null poolId no capabilities are
        // sent at all.
        RegistrationRequest.PoolSpec poolSpec = poolId != null ? new RegistrationRequest.PoolSpec(poolId, capabilities) : null;
        RegistrationRequest registrationRequest = new RegistrationRequest(apiKey.toCharArray(), poolSpec);
        RegistrationResponse response = rpcClient.call(gradleEnterpriseUri, RegistrationEndpoint.REGISTER, registrationRequest);

        if (response.isAccepted()) {
            // An accepted response must carry all three fields; a missing one fails with
            // NullPointerException instead of yielding a partial registration.
            return AgentRegistration.create(
                Objects.requireNonNull(response.distributionBrokerUri),
                Objects.requireNonNull(response.token),
                Objects.requireNonNull(response.refreshInterval)
            );
        } else {
            // A rejection must carry a message, or this also fails with NullPointerException.
            throw new RegistrationRejectedException(Objects.requireNonNull(response.rejectionMessage));
        }
    }

    private static void throwIncompatible(String message) {
        throw new RegistrationRejectedException("Agent is incompatible with this version of Gradle Enterprise: " + message);
    }

}
