/*
 * Turns one command-line token into an AgentCapability for picocli, rethrowing the parse failure
 * as a TypeConversionException so picocli handles it as a conversion error with the same message.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.cli;

import com.torronix.enterprise.testdistribution.broker.protocol.model.AgentCapability;

import picocli.CommandLine;

class AgentCapabilityConverter implements CommandLine.ITypeConverter<AgentCapability> {

    public AgentCapability toCapability(String value) {
        try {
            return AgentCapability.parse(value);
        } catch (IllegalArgumentException e) {
            throw new CommandLine.TypeConversionException(e.getMessage());
        }
    }

    @Override
    public AgentCapability convert(String value) throws Exception {
        return toCapability(value);
    }
}
