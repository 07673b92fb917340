package com.torronix.enterprise.testdistribution.agent.obfuscated.e;

import com.google.common.reflect.TypeToken;

/**
 * A type of event that has an associated data type for its payload.
 */
public interface EventType {

    /**
     * The payload type.
     */
    TypeToken<?> payloadToken();

    /**
     * The event type name.
     */
    String typeName();

}
