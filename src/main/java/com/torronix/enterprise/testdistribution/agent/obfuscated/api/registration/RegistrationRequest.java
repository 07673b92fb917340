/*
 * Carries the body an agent sends to register: its API key and an optional pool spec made of a
 * pool id and capability set. Jackson builds both classes through their JsonCreator constructors.
 * Fields are public and final.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.api.registration;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.enterprise.testdistribution.broker.protocol.model.AgentCapability;
import com.torronix.enterprise.testdistribution.broker.protocol.model.PoolId;
import com.torronix.nullability.Nullable;
import com.torronix.obfuscation.KeepProperties;

import java.util.Set;

/**
 * Without a pool spec the agent is not assigned to a pool.
 */
@KeepProperties
public final class RegistrationRequest {

    /**
     * The array is stored as passed, without a copy, so later changes by the caller are visible
     * here.
     */
    public final char[] apiKey;

    @Nullable
    public final PoolSpec poolSpec;

    @JsonCreator
    public RegistrationRequest(char[] apiKey, @Nullable PoolSpec poolSpec) {
        this.apiKey = apiKey;
        this.poolSpec = poolSpec;
    }

    @KeepProperties
    public static final class PoolSpec {

        public final PoolId poolId;

        /**
         * Stored as passed; the set is not copied or wrapped.
         */
        public final Set<AgentCapability> capabilities;

        @JsonCreator
        public PoolSpec(PoolId poolId, Set<AgentCapability> capabilities) {
            this.poolId = poolId;
            this.capabilities = capabilities;
        }

    }

}
