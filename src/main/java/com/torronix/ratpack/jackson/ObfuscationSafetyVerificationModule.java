/*
 * Registers a Jackson module that checks each bean and enum type at the moment Jackson builds a
 * serializer or deserializer for it. All four hooks call verify and return the given serializer or
 * deserializer unchanged, so the module adds a check but never changes the JSON. verify lets
 * through any class outside com.torronix. For other classes it walks the whole type hierarchy
 * looking for Keep, KeepProperties or KeepNameAndProperties, and throws IllegalArgumentException
 * when none is present.
 */
package com.torronix.ratpack.jackson;

import com.fasterxml.jackson.databind.BeanDescription;
import com.fasterxml.jackson.databind.DeserializationConfig;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializationConfig;
import com.fasterxml.jackson.databind.deser.BeanDeserializerModifier;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.BeanSerializerModifier;
import com.google.common.reflect.TypeToken;
import com.torronix.obfuscation.Keep;
import com.torronix.obfuscation.KeepNameAndProperties;
import com.torronix.obfuscation.KeepProperties;

/**
 * Refuses to read or write an own type (under com.torronix) whose property names the obfuscator
 * may rename: the type or one of its supertypes must be marked {@link Keep},
 * {@link KeepProperties} or {@link KeepNameAndProperties}. Library and JDK types pass.
 */
public final class ObfuscationSafetyVerificationModule extends SimpleModule {

    public ObfuscationSafetyVerificationModule() {
        super(ObfuscationSafetyVerificationModule.class.getSimpleName());
        setSerializerModifier(new BeanSerializerModifier() {
            @Override
            public JsonSerializer<?> modifySerializer(SerializationConfig config, BeanDescription beanDesc, JsonSerializer<?> serializer) {
                verify(beanDesc.getBeanClass());
                return serializer;
            }

            @Override
            public JsonSerializer<?> modifyEnumSerializer(SerializationConfig config, JavaType valueType, BeanDescription beanDesc, JsonSerializer<?> serializer) {
                verify(beanDesc.getBeanClass());
                return serializer;
            }
        });
        setDeserializerModifier(new BeanDeserializerModifier() {
            @Override
            public JsonDeserializer<?> modifyDeserializer(DeserializationConfig config, BeanDescription beanDesc, JsonDeserializer<?> deserializer) {
                verify(beanDesc.getBeanClass());
                return deserializer;
            }

            @Override
            public JsonDeserializer<?> modifyEnumDeserializer(DeserializationConfig config, JavaType type, BeanDescription beanDesc, JsonDeserializer<?> deserializer) {
                verify(beanDesc.getBeanClass());
                return deserializer;
            }
        });
    }

    private static void verify(Class<?> type) {
        // The trailing dot stops a package such as com.torronixfoo from counting as an own type.
        if (!type.getName().startsWith("com.torronix.")) {
            return;
        }
        // rawTypes yields the class itself, its superclasses and all its interfaces, so a marker
        // on any of them, such as an interface marked KeepProperties, is enough.
        for (Class<?> candidate : TypeToken.of(type).getTypes().rawTypes()) {
            if (candidate.isAnnotationPresent(Keep.class)
                || candidate.isAnnotationPresent(KeepProperties.class)
                || candidate.isAnnotationPresent(KeepNameAndProperties.class)) {
                return;
            }
        }
        // Raised while Jackson builds the serializer or deserializer, so reading or writing the
        // type fails at its first use.
        throw new IllegalArgumentException(type.getName() + " is not kept from obfuscation, so its JSON property names are not stable");
    }

}
