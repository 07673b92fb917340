/*
 * Empty marker interface extended by the worker message and command value types.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.worker;

public interface Message {
}
