/*
 * Wraps a key or key=value string as a build requirement, using AgentCapability to check the
 * syntax and to order requirements, while matching agents by exact text.
 */
package com.torronix.enterprise.testdistribution.broker.protocol.model;

import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.torronix.enterprise.immutables.annotations.AttributeV1;
import com.torronix.enterprise.immutables.annotations.AttributeV2;
import com.torronix.obfuscation.KeepName;
import com.torronix.obfuscation.KeepProperties;

import org.immutables.value.Value;

@KeepName
@KeepProperties
@JsonSerialize(as = StringBuildRequirement.class)
@JsonDeserialize(as = StringBuildRequirement.class)
@Value.Immutable
public abstract class BuildRequirement implements Comparable<BuildRequirement> {
    /**
     * Parsing is only a syntax check: its result is discarded and the original text is stored, and
     * any error message is rethrown with the prefix "Invalid requirement: ".
     */
    public static BuildRequirement fromString(String value) {
        try {
            AgentCapability.parse(value);
            return StringBuildRequirement.create(value);
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("Invalid requirement: " + e.getMessage());
        }
    }

    public static BuildRequirement fromJdk(int version) {
        return StringBuildRequirement.create(AgentCapability.fromJdk(version).asString());
    }

    public static BuildRequirement fromOs(String operatingSystem) {
        return StringBuildRequirement.create(AgentCapability.fromOs(operatingSystem).asString());
    }

    @JsonValue
    @AttributeV1(tag = 1, initial = true)
    @AttributeV2(tag = 1)
    public abstract String asString();

    /**
     * This is exact string equality, so "jdk=17" does not match a capability "jdk=17.0", even
     * though compareTo treats the two as equal.
     */
    public boolean matches(AgentCapability agentCapability) {
        return asString().equals(agentCapability.asString());
    }

    @Override
    public int compareTo(BuildRequirement o) {
        // Both sides are re-parsed on each call and take the capability order: key first, then the
        // value as a number or as text.
        return AgentCapability.parse(asString()).compareTo(AgentCapability.parse(o.asString()));
    }

    @Override
    public String toString() {
        return asString();
    }
}
