/*
 * Converts a command-line token into a PoolId for picocli, rethrowing the parse failure as a
 * TypeConversionException so picocli reports it with the same message.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.cli;

import com.torronix.enterprise.testdistribution.broker.protocol.model.PoolId;

import picocli.CommandLine;

public class PoolIdConverter implements CommandLine.ITypeConverter<PoolId> {

    public PoolId toPoolId(String value) {
        try {
            return PoolId.fromString(value);
        } catch (IllegalArgumentException e) {
            throw new CommandLine.TypeConversionException(e.getMessage());
        }
    }

    @Override
    public PoolId convert(String value) throws Exception {
        return toPoolId(value);
    }
}
