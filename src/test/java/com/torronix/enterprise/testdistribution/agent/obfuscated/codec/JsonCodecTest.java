/*
 * Checks that JsonCodec.INSTANCE round-trips a valid object through base64. It also checks that
 * bean constraints are enforced both when JSON is written and when it is read, and that an object
 * of a class without the KeepProperties annotation cannot be written. Name carries a NotEmpty
 * field and a properties-mode creator, so the codec can rebuild it from its one property. Unkept
 * has neither annotation.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.codec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.google.common.reflect.TypeToken;
import com.torronix.obfuscation.KeepProperties;

import io.netty.buffer.UnpooledByteBufAllocator;

import javax.validation.ConstraintViolationException;
import javax.validation.constraints.NotEmpty;

import org.junit.jupiter.api.Test;

class JsonCodecTest {

    @KeepProperties
    public static final class Name {
        @NotEmpty
        public final String value;

        @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
        public Name(String value) {
            this.value = value;
        }
    }

    public static final class Unkept {
        public final String value = "x";
    }

    private final JsonCodec codec = JsonCodec.INSTANCE;

    @Test
    void refusesInvalidAndUnkeptObjects() {
        // Encodes into a buffer from the unpooled allocator as base64 and decodes it back; the
        // value must come back unchanged.
        assertEquals("ok", codec.fromBase64(TypeToken.of(Name.class), codec.toBase64(new Name("ok"), UnpooledByteBufAllocator.DEFAULT)).value);

        ConstraintViolationException written = assertThrows(ConstraintViolationException.class, () -> codec.toJson(new Name("")));
        // The violation's property path names the field, value, which shows the check ran against
        // the Name instance itself.
        assertEquals("value", written.getConstraintViolations().iterator().next().getPropertyPath().toString());
        assertThrows(ConstraintViolationException.class, () -> codec.fromJson(TypeToken.of(Name.class), "{\"value\":\"\"}"));

        // A class lacking KeepProperties fails with the codec's own SerializationException, not a
        // validation error.
        assertThrows(SerializationException.class, () -> codec.toJson(new Unkept()));
    }

}
