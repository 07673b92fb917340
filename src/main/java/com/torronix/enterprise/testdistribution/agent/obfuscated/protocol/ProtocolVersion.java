package com.torronix.enterprise.testdistribution.agent.obfuscated.protocol;

/**
 * The version of the wire protocol: V1 is carried by Kryo 4, V2 by Kryo 5. Kryo writes the ordinal, so the order
 * of the constants must not change.
 */
public enum ProtocolVersion {
    V1,
    V2
}
