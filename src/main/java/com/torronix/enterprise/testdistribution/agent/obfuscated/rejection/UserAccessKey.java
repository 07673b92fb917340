/*
 * Holds the user access key header name and a nested immutable JSON rejection pairing a required
 * reason string with an optional message, built from and mapped back to RejectionReason constants.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.rejection;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.torronix.nullability.Nullable;
import com.torronix.obfuscation.KeepProperties;

import java.util.Arrays;

import org.immutables.value.Value;

public class UserAccessKey {

    public static final String ACCESS_KEY_HEADER = "X-User-Access-Key";

    @KeepProperties
    @JsonSerialize(as = RejectionImpl.class)
    @JsonDeserialize(as = RejectionImpl.class)
    @Value.Immutable
    public interface Rejection {

        String CONTENT_TYPE = "application/vnd.gradle.distribution-user-rejection+json";

        static Rejection create(RejectionReason reason, @Nullable String message) {
            // Stores reason.name(), so the JSON reason reads exactly like the constant, e.g.
            // KEY_REJECTED; a null reason throws NullPointerException.
            return com.torronix.enterprise.testdistribution.agent.obfuscated.rejection.RejectionImpl.create(reason.name(), message);
        }

        String getReason();

        @Nullable
        String getMessage();

        enum RejectionReason {
            ENTITLEMENT_MISSING,
            AUTHENTICATION_REQUIRED,
            KEY_REJECTED,
            PERMISSION_DENIED;

            /**
             * Matches names case-sensitively; key_rejected, an unknown name or null all return
             * null instead of throwing.
             */
            @Nullable
            public static RejectionReason fromName(String reason) {
                return Arrays.stream(values())
                    .filter(r -> r.name().equals(reason))
                    .findFirst()
                    .orElse(null);
            }
        }
    }
}
