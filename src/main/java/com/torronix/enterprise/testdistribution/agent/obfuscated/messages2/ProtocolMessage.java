/*
 * Marker interface with no methods, extended by the message and command types here.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.messages2;

public interface ProtocolMessage {
}
