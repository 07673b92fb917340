/*
 * Command with no attributes; the singleton flag makes StopWorkerCommandImpl.of, and so create,
 * return one shared instance.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.messages2;

import org.immutables.value.Value;

@Value.Immutable(singleton = true)
public interface StopWorkerCommand extends ProtocolMessage {
    Class<? extends StopWorkerCommand> TYPE = StopWorkerCommandImpl.class;

    static StopWorkerCommand create() {
        return StopWorkerCommandImpl.of();
    }
}
