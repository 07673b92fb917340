package com.torronix.enterprise.testdistribution.agent.obfuscated.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.nullability.Nullable;
import com.torronix.obfuscation.KeepProperties;

/**
 * The server's answer to the version-compatibility check: no rejection reason means compatible.
 */
@KeepProperties
public final class CompatibilityResponse {

    @Nullable
    public final String rejectionReason;

    @JsonCreator
    public CompatibilityResponse(@Nullable String rejectionReason) {
        this.rejectionReason = rejectionReason;
    }

}
