/*
 * Bundles what a started worker receives: the communicator to the build, the build environment and
 * a progress listener. withBuildCommunicator returns a new context and leaves this one unchanged.
 */
package com.torronix.enterprise.testdistribution.agent.protocol;

import com.torronix.enterprise.testdistribution.buildenv.BuildEnvironment;

import org.immutables.value.Value;

@Value.Immutable
public interface WorkerContext {

    static WorkerContext create(BuildCommunicator buildCommunicator, BuildEnvironment buildEnvironment, WorkerProgressListener progressListener) {
        return ImmutableWorkerContext.create(buildCommunicator, buildEnvironment, progressListener);
    }

    BuildCommunicator getBuildCommunicator();

    /**
     * The current build's {@link com.torronix.enterprise.testdistribution.buildenv.BuildEnvironment}.
     */
    BuildEnvironment getBuildEnvironment();

    WorkerProgressListener getProgressListener();

    /**
     * A copy of this context that hands the worker another communicator.
     */
    default WorkerContext withBuildCommunicator(BuildCommunicator buildCommunicator) {
        // Reuses the current environment and listener, so only the communicator differs.
        return create(buildCommunicator, getBuildEnvironment(), getProgressListener());
    }
}
