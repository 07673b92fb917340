/*
 * Represents a pool identifier as a string of exactly ID_LENGTH characters, created from existing
 * text or generated randomly, and carried in JSON as the bare string. fromString, random and the
 * key deserializer all apply the same length check.
 */
package com.torronix.enterprise.testdistribution.broker.protocol.model;

import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.KeyDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.torronix.enterprise.immutables.annotations.AttributeV1;
import com.torronix.enterprise.immutables.annotations.AttributeV2;
import com.torronix.enterprise.testdistribution.agent.obfuscated.f.Preconditions;
import com.torronix.obfuscation.KeepName;
import com.torronix.obfuscation.KeepProperties;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.IOException;
import java.util.Objects;
import java.util.concurrent.ThreadLocalRandom;

import org.immutables.value.Value;

@KeepName
@KeepProperties
@JsonSerialize(as = StringPoolId.class)
@JsonDeserialize(as = StringPoolId.class)
@Value.Immutable
public interface PoolId {

    Class<? extends PoolId> TYPE = StringPoolId.class;
    int ID_LENGTH = 8;

    static PoolId fromString(String value) {
        // Only the length is checked, not the characters: "abcdefgh" passes, while "abc" is
        // rejected with a message naming the expected length and the value.
        Preconditions.checkArgument(value.length() == ID_LENGTH, () -> "ID should have length " + ID_LENGTH + ": " + value);
        return StringPoolId.create(value);
    }

    /**
     * Generates a random ID.
     */
    @SuppressFBWarnings(value = "SECPR", justification = "Random bytes are not used in a security context")
    static PoolId random() {
        byte[] rawBytes = new byte[5]; // will be encoded into ID_LENGTH characters
        ThreadLocalRandom.current().nextBytes(rawBytes);
        // Passing the encoded text through fromString rejects any result whose length differs from
        // ID_LENGTH.
        String id = IdEncoder.encode(rawBytes);
        return Objects.requireNonNull(fromString(id));
    }

    @JsonValue
    @AttributeV1(tag = 1, initial = true)
    @AttributeV2(tag = 1)
    String getValue();

    /**
     * Lets Jackson read PoolId values used as JSON map keys, and applies fromString's length check
     * to each key.
     */
    class PoolIdKeyDeserializer extends KeyDeserializer {
        @Override
        public Object deserializeKey(String key, DeserializationContext ctxt) throws IOException {
            return deserializePoolId(key, ctxt);
        }

        public PoolId deserializePoolId(String key, DeserializationContext ctxt) {
            return PoolId.fromString(key);
        }
    }
}
