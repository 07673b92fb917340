/*
 * Each ConfigBinding is the Singleton Guice provider of one configuration type, registered by of.
 * Guice injects the optional ServerConfig field into the provider instance, and get then reads the
 * subtree at the JSON pointer with a shared ObjectMapper. A missing ServerConfig or a missing node
 * is read as an empty JSON object.
 */
package com.torronix.enterprise.config;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jdk8.Jdk8Module;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.google.inject.Binder;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.torronix.enterprise.immutables.jackson.ImmutablesExtensionsJacksonModule;

import ratpack.server.ServerConfig;

/**
 * Binds a configuration type to the subtree of the server's configuration at a JSON pointer. An
 * absent subtree, or an injector without a Ratpack server config, gives the type's defaults.
 */
public final class ConfigBinding<T> implements Provider<T> {

    /**
     * JavaTimeModule and Jdk8Module let fields such as Duration and Optional be read. The
     * Immutables module maps Immutable interfaces to their implementations.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
        .registerModule(new JavaTimeModule())
        .registerModule(new Jdk8Module())
        .registerModule(new ImmutablesExtensionsJacksonModule());

    private final String jsonPointer;
    private final Class<T> type;

    /**
     * Optional injection leaves the field null when the injector has no ServerConfig, which get
     * handles.
     */
    @Inject(optional = true)
    private ServerConfig config;

    private ConfigBinding(String jsonPointer, Class<T> type) {
        this.jsonPointer = jsonPointer;
        this.type = type;
    }

    public static <T> ConfigBinding<T> of(Binder binder, String jsonPointer, Class<T> type) {
        ConfigBinding<T> binding = new ConfigBinding<>(jsonPointer, type);
        binder.bind(type).toProvider(binding).in(Singleton.class);
        return binding;
    }

    @Override
    public T get() {
        // at returns a missing node when the path is absent, e.g. "/agent/pool" with no "agent"
        // key.
        JsonNode node = config == null ? MAPPER.missingNode() : config.getRootNode().at(jsonPointer);
        try {
            return MAPPER.treeToValue(node.isMissingNode() ? MAPPER.createObjectNode() : node, type);
        } catch (Exception e) {
            // Any read failure is reported with the pointer and type name, so the bad section can
            // be located.
            throw new IllegalStateException("invalid configuration at " + jsonPointer + " for " + type.getName(), e);
        }
    }

}
