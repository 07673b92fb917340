/*
 * Converts objects to and from JSON and Smile, as strings, Netty buffers or Base64 text, and runs
 * bean validation on the way out and in. One shared instance holds a Validator, and the nested
 * Format enum holds one configured ObjectMapper and ObjectWriter per format, built once when the
 * enum loads. Writes validate first and then serialize, while reads parse first and then validate
 * the result. Jackson failures are wrapped in SerializationException or DeserializationException,
 * but constraint violations from validation pass through unwrapped.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.codec;

import com.fasterxml.jackson.core.util.DefaultPrettyPrinter;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.dataformat.smile.SmileFactory;
import com.fasterxml.jackson.datatype.guava.GuavaModule;
import com.fasterxml.jackson.datatype.jdk8.Jdk8Module;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.fasterxml.jackson.module.blackbird.BlackbirdModule;
import com.fasterxml.jackson.module.paramnames.ParameterNamesModule;
import com.google.common.reflect.TypeToken;
import com.torronix.enterprise.immutables.jackson.ImmutablesExtensionsJacksonModule;
import com.torronix.ratpack.jackson.ObfuscationSafetyVerificationModule;
import com.torronix.ratpack.validation.Validator;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufAllocator;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.base64.Base64;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.validation.ConstraintViolationException;

public class JsonCodec {

/**
 * Per-format mapper and writer, shared by every call; both formats get identical defaults and
 * differ only in the JSON or Smile factory underneath.
 */
private enum Format {

    JSON(new ObjectMapper()),
    SMILE(new ObjectMapper(new SmileFactory()));

    private final ObjectMapper mapper;
    private final ObjectWriter writer;

    /**
     * Defaults must be applied before writer() is called, because an ObjectWriter captures the
     * mapper's configuration when it is created and would miss later changes.
     */
    Format(ObjectMapper mapper) {
        this.mapper = applyDefaults(mapper);
        this.writer = this.mapper.writer();
    }

    /**
     * Beans with no properties serialize as empty objects instead of failing, creator parameters
     * missing from input fail the read, numeric java.time timestamps use milliseconds rather than
     * nanoseconds, and the modules add java.time, Optional, Guava and constructor-parameter-name
     * support.
     */
    private static ObjectMapper applyDefaults(ObjectMapper objectMapper) {
        return objectMapper
                .setDefaultPrettyPrinter(new DefaultPrettyPrinter())
                .disable(SerializationFeature.FAIL_ON_EMPTY_BEANS)
                .enable(DeserializationFeature.FAIL_ON_MISSING_CREATOR_PROPERTIES)
                .disable(SerializationFeature.WRITE_DATE_TIMESTAMPS_AS_NANOSECONDS)
                .disable(DeserializationFeature.READ_DATE_TIMESTAMPS_AS_NANOSECONDS)
                .registerModule(new ObfuscationSafetyVerificationModule())
                .registerModule(new JavaTimeModule())
                .registerModule(new Jdk8Module())
                .registerModule(new BlackbirdModule())
                .registerModule(new ImmutablesExtensionsJacksonModule())
                .registerModule(new GuavaModule())
                .registerModule(new ParameterNamesModule());
    }
}

/**
 * The constructor is private, so this is the only instance, and CodecModule hands it to Guice.
 */
public static final JsonCodec INSTANCE = new JsonCodec();

private final Validator validator;

private JsonCodec() {
    this.validator = new Validator();
}

/**
 * The returned buffer belongs to the caller, who must release it.
 */
public ByteBuf toJsonBytes(Object object, ByteBufAllocator byteBufAllocator)
        throws SerializationException, ConstraintViolationException {
    return writeBytes(object, Format.JSON.writer, byteBufAllocator);
}

public String toJson(Object object)
        throws SerializationException, ConstraintViolationException {
    return write(object, Format.JSON.writer);
}

/**
 * Validation sits outside the try, so a constraint violation reaches the caller as is rather than
 * wrapped in SerializationException.
 */
private String write(Object object, ObjectWriter writer) {
    validator.validate(object);
    try {
        return writer.writeValueAsString(object);
    } catch (Exception e) {
        throw new SerializationException(e);
    }
}

public ByteBuf toSmileBytes(Object object, ByteBufAllocator byteBufAllocator)
        throws SerializationException, ConstraintViolationException {
    return writeBytes(object, Format.SMILE.writer, byteBufAllocator);
}

/**
 * Smile-encodes the object, Base64-encodes those bytes without line breaks and returns the text;
 * the finally blocks release both intermediate buffers whether or not encoding succeeds.
 */
public String toBase64(Object object, ByteBufAllocator byteBufAllocator) {
    ByteBuf writeBuf = toSmileBytes(object, byteBufAllocator);
        try {
                ByteBuf encoded = Base64.encode(writeBuf, false);
                try {
                    // Base64 output is plain ASCII, so reading it as ISO-8859-1 maps each byte to
                    // one character.
                    return encoded.toString(StandardCharsets.ISO_8859_1);
                } finally {
                    encoded.release();
        }
                } finally{
                    writeBuf.release();
        }
}

/**
 * Reverses toBase64: the string becomes ASCII bytes, which are Base64-decoded into Smile bytes and
 * then parsed and validated; both buffers are released even when parsing throws.
 */
public <T> T fromBase64(TypeToken<T> type, String src) {
    ByteBuf encodedSrc = Unpooled.copiedBuffer(src, StandardCharsets.US_ASCII);
        try {
                ByteBuf smileBuf = Base64.decode(encodedSrc);
                try {
                    return fromSmileBytes(type, smileBuf);
                } finally {
                    smileBuf.release();
        }
                } finally{
                    encodedSrc.release();
        }
}

/**
 * Shared by JSON and Smile byte output; validation comes before allocation, so a rejected object
 * allocates nothing.
 */
private ByteBuf writeBytes(Object object, ObjectWriter writer, ByteBufAllocator byteBufAllocator)
        throws SerializationException, ConstraintViolationException {
    validator.validate(object);
    ByteBuf byteBuf = byteBufAllocator.buffer();
    OutputStream outputStream = new ByteBufOutputStream(byteBuf);
    try {
        writer.writeValue(outputStream, object);
        return byteBuf;
    } catch (Exception e) {
        // Releases the partly written buffer before rethrowing, since the caller never receives
        // it.
        byteBuf.release();
        throw new SerializationException(e);
    }
}

public <T> T fromJsonBytes(TypeToken<T> typeToken, ByteBuf byteBuf)
        throws DeserializationException, ConstraintViolationException {
    return readAndValidateBytes(typeToken, byteBuf, Format.JSON.mapper);
}

public <T> T fromJson(TypeToken<T> typeToken, String string)
        throws DeserializationException, ConstraintViolationException {
    return readAndValidateString(typeToken, string, Format.JSON.mapper);
}

public <T> T fromSmileBytes(TypeToken<T> typeToken, ByteBuf byteBuf)
        throws DeserializationException, ConstraintViolationException {
    return readAndValidateBytes(typeToken, byteBuf, Format.SMILE.mapper);
}

/**
 * Parsing comes first so that validation sees the fully built object; parse errors arrive as
 * DeserializationException, while violations surface unwrapped.
 */
private <T> T readAndValidateBytes(TypeToken<T> typeToken, ByteBuf byteBuf, ObjectMapper mapper)
        throws DeserializationException, ConstraintViolationException {
    T object = readBytes(typeToken, byteBuf, mapper);
    validator.validate(object);
    return object;
}

private <T> T readAndValidateString(TypeToken<T> typeToken, String string, ObjectMapper objectMapper)
        throws DeserializationException, ConstraintViolationException {
    T object = readString(typeToken, string, objectMapper);
    validator.validate(object);
    return object;
}

/**
 * The buffer is not released here, so callers such as fromBase64 keep ownership of it.
 */
private <T> T readBytes(TypeToken<T> typeToken, ByteBuf byteBuf, ObjectMapper objectMapper) {
    InputStream inputStream = new ByteBufInputStream(byteBuf);
    try {
        return objectMapper.readValue(inputStream, javaType(typeToken, objectMapper));
    } catch (Exception e) {
        throw new DeserializationException(e);
    }
}

private <T> T readString(TypeToken<T> typeToken, String string, ObjectMapper objectMapper) {
    try {
        return objectMapper.readValue(string, javaType(typeToken, objectMapper));
    } catch (Exception e) {
        throw new DeserializationException(e);
    }
}

/**
 * Builds Jackson's type from the token's full reflective Type so that generic arguments survive: a
 * token for List<Foo> yields Foo elements instead of untyped maps.
 */
private <T> JavaType javaType(TypeToken<T> typeToken, ObjectMapper objectMapper) {
    return objectMapper.getTypeFactory().constructType(typeToken.getType());
}
}
