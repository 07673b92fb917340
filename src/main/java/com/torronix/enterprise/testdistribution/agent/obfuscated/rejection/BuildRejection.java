/*
 * Defines an immutable JSON value holding one build rejection message, written and read as
 * AgentRejectionImpl's counterpart BuildRejectionImpl, which requires a non-null message.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.rejection;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.torronix.obfuscation.KeepProperties;

import org.immutables.value.Value;

@KeepProperties
@JsonSerialize(as = BuildRejectionImpl.class)
@JsonDeserialize(as = BuildRejectionImpl.class)
@Value.Immutable
public interface BuildRejection {

    String CONTENT_TYPE = "application/vnd.gradle.distribution-build-rejection+json";

    /**
     * Delegates to BuildRejectionImpl.of; a null message throws NullPointerException, as does JSON
     * with no message field.
     */
    static BuildRejection create(String message) {
        return com.torronix.enterprise.testdistribution.agent.obfuscated.rejection.BuildRejectionImpl.of(message);
    }

    String getMessage();
}
