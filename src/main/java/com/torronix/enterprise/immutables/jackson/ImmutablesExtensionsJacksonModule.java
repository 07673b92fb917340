/*
 * Adds an AbstractTypeResolver to every mapper the module is registered with. For an interface
 * that extends Immutable, other than Immutable itself, Guava's TypeToken resolves Immutable's
 * second type parameter against the interface. Jackson then deserializes into that class. Every
 * other type gets null, leaving Jackson's usual lookup in place.
 */
package com.torronix.enterprise.immutables.jackson;

import com.fasterxml.jackson.databind.AbstractTypeResolver;
import com.fasterxml.jackson.databind.DeserializationConfig;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.google.common.reflect.TypeToken;
import com.torronix.enterprise.immutables.Immutable;

/**
 * Reads an {@link Immutable} value type as its implementation, the I argument of its Immutable
 * supertype, whose JSON creator then fills in the defaults of absent attributes.
 */
public final class ImmutablesExtensionsJacksonModule extends SimpleModule {

    public ImmutablesExtensionsJacksonModule() {
        super(ImmutablesExtensionsJacksonModule.class.getSimpleName());
    }

    @Override
    public void setupModule(SetupContext context) {
        super.setupModule(context);
        context.addAbstractTypeResolver(new AbstractTypeResolver() {
            @Override
            public JavaType findTypeMapping(DeserializationConfig config, JavaType type) {
                Class<?> raw = type.getRawClass();
                // Classes, Immutable itself and unrelated interfaces are not remapped.
                if (!raw.isInterface() || raw == Immutable.class || !Immutable.class.isAssignableFrom(raw)) {
                    return null;
                }
                // For interface Foo extends Immutable<Foo, FooImpl, FooBuilder> this gives
                // FooImpl.
                Class<?> implementation = TypeToken.of(raw).resolveType(Immutable.class.getTypeParameters()[1]).getRawType();
                // Specializing the requested type keeps its generic context while changing the raw
                // class to the implementation.
                return config.getTypeFactory().constructSpecializedType(type, implementation);
            }
        });
    }

}
