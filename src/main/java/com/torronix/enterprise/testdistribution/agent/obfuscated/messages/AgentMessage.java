/*
 * Empty marker interface that the message value types extend to share one common type.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.messages;

public interface AgentMessage {}
