package com.torronix.enterprise.testdistribution.agent.obfuscated.messages2;

import org.immutables.value.Value;

/**
 * Carries no attributes; singleton = true gives the implementation a no-argument of().
 */
@Value.Immutable(singleton = true)
public interface EmptyCommand extends ProtocolMessage {
    Class<? extends EmptyCommand> TYPE = StopWorkerCommandImpl.class;

    static EmptyCommand create() {
        return StopWorkerCommandImpl.of();
    }
}
