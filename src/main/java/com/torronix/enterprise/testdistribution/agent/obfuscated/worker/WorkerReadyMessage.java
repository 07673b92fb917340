/*
 * Defines an attribute-less worker message; create and the builder return one shared instance, so
 * all are equal.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.worker;

import org.immutables.value.Value;

@Value.Immutable(singleton = true)
public interface WorkerReadyMessage extends Message {

    Class<? extends WorkerReadyMessage> TYPE = WorkerReadyMessageImpl.class;

    static WorkerReadyMessage create() {
        return WorkerReadyMessageImpl.of();
    }
}
