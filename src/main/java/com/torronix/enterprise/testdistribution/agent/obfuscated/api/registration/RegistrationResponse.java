/*
 * Carries the registration reply. isAccepted decides between the two outcomes only by whether
 * rejectionMessage is null. Every field may be null, so an accepted reply's URI, token and
 * interval are not checked here.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.api.registration;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.torronix.nullability.Nullable;
import com.torronix.obfuscation.KeepProperties;

import java.net.URI;
import java.time.Duration;

/**
 * Either accepted, with a broker URI, a token and a refresh interval, or rejected with a message.
 */
@KeepProperties
public final class RegistrationResponse {

    @Nullable
    public final URI distributionBrokerUri;

    @Nullable
    public final String token;

    @Nullable
    public final Duration refreshInterval;

    @Nullable
    public final String rejectionMessage;

    @JsonCreator
    public RegistrationResponse(@Nullable URI distributionBrokerUri, @Nullable String token, @Nullable Duration refreshInterval, @Nullable String rejectionMessage) {
        this.distributionBrokerUri = distributionBrokerUri;
        this.token = token;
        this.refreshInterval = refreshInterval;
        this.rejectionMessage = rejectionMessage;
    }

    /**
     * Keeps isAccepted from being written to JSON as an extra "accepted" property.
     */
    @JsonIgnore
    public boolean isAccepted() {
        // A reply with no rejection message counts as accepted even if its URI or token is null.
        return rejectionMessage == null;
    }

}
