/*
 * Parses and orders agent capabilities of the form key or key=value, where key and value use only
 * ASCII letters, digits, underscores, dashes and periods. The factories check the text once
 * against capabilityPattern and store it unchanged in the generated immutable implementation,
 * while getKey and getValue re-run the same pattern on the stored string on every call. Ordering
 * compares keys as text, then compares values as numbers when both look like decimals, so sorted
 * sets list jdk=8 before jdk=11. The JSON form is the bare string.
 */
package com.torronix.enterprise.testdistribution.broker.protocol.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.torronix.enterprise.immutables.annotations.AttributeV1;
import com.torronix.enterprise.immutables.annotations.AttributeV2;
import com.torronix.nullability.Nullable;
import com.torronix.obfuscation.KeepName;
import com.torronix.obfuscation.KeepProperties;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.immutables.value.Value;

/**
 * A capability is a string which roughly matches the pattern: &lt;key&gt;[=&lt;value&gt;]
 */
@KeepName
@KeepProperties
@JsonSerialize(as = StringAgentCapability.class)
@JsonDeserialize(as = StringAgentCapability.class)
@Value.Immutable
@SuppressFBWarnings(value = "SECRD", justification = "regex will only be evaluated once per capability per agent")
public abstract class AgentCapability implements Comparable<AgentCapability> {

    public static final Class<? extends AgentCapability> TYPE = StringAgentCapability.class;
    /**
     * Group 1 is the key and group 2 the optional value; both must be non-empty, so "os=" and "=x"
     * are rejected while a bare "os" parses with no value.
     */
    private static final Pattern capabilityPattern = Pattern.compile("^([-\\w.]+)(?:=([-\\w.]+))?$");
    /**
     * Accepts digits with an optional fractional part, such as "17" or "1.8", but not "-1" or
     * ".5", which are then compared as text.
     */
    private static final Predicate<String> numericPredicate = Pattern.compile("^\\d+(?:\\.\\d+)?$").asPredicate();
    private static final String osKey = "os";
    private static final String jdkKey = "jdk";

    public static AgentCapability fromOs(String capabilityValue) {
        return parse("os=" + capabilityValue);
    }

    public static AgentCapability fromJdk(int capabilityValue) {
        return parse("jdk=" + capabilityValue);
    }

    public static AgentCapability parse(String capability) {
        Matcher matcher = matchCapability(capability);
        if (matcher == null) {
            // The doubled quotes are MessageFormat's escape for a literal single quote around the
            // rejected text.
            throw new IllegalArgumentException(MessageFormat.format("value ''{0}'' may only contain alphanumeric characters, dashes, underscores, periods, and a single equals sign", capability));
        }
        return StringAgentCapability.create(capability);
    }

    /**
     * Each element must parse, so the first invalid one throws; entries whose compareTo returns 0,
     * such as "jdk=1" and "jdk=1.0", end up as a single set element.
     */
    public static SortedSet<AgentCapability> parseAll(String... capabilities) {
        return Arrays.stream(capabilities)
            .map(AgentCapability::parse)
            .collect(Collectors.toCollection(TreeSet::new));
    }

    @Nullable
    private static Matcher matchCapability(String capability) {
        Matcher matcher = capabilityPattern.matcher(capability);
        return matcher.find() ? matcher : null;
    }

    @JsonValue
    @AttributeV1(tag = 1, initial = true)
    @AttributeV2(tag = 1)
    public abstract String asString();

    private Matcher matcher() {
        return Objects.requireNonNull(AgentCapability.matchCapability(asString()));
    }

    @JsonIgnore
    public String getKey() {
        return matcher().group(1);
    }

    @JsonIgnore
    public String getValue() {
        // Group 2 is null when there is no "=" part, so "os" yields an empty value.
        return Optional.ofNullable(matcher().group(2)).orElse("");
    }

    @JsonIgnore
    public boolean isOs() {
        // Since parse rejects an empty value after "=", this is false for an "os" key only when
        // the capability is the bare key.
        return osKey.equals(getKey()) && !getValue().isEmpty();
    }

    @JsonIgnore
    public boolean isJdk() {
        return jdkKey.equals(getKey()) && !getValue().isEmpty();
    }

    @Override
    public int compareTo(AgentCapability o) {
        int result = getKey().compareTo(o.getKey());
        if (result == 0) {
            String v1 = this.getValue();
            String v2 = o.getValue();
            // Values compare as numbers only when both sides match: "jdk=8" vs "jdk=11" gives 8 <
            // 11, whereas text order would put "11" first; "jdk=8" vs "jdk=x" falls back to text.
            if (numericPredicate.test(v1) && numericPredicate.test(v2)) {
                result = new BigDecimal(v1).compareTo(new BigDecimal(v2));
            } else {
                result = v1.compareTo(v2);
            }
        }
        return result;
    }

    @Override
    public String toString() {
        return asString();
    }
}
