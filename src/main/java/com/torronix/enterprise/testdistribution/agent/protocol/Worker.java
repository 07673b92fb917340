package com.torronix.enterprise.testdistribution.agent.protocol;

/**
 * The part of a job that runs on the agent. It is loaded from the worker jar named by the build,
 * started once, handed every payload the build sends, and stopped when the job ends.
 */
public interface Worker {

    void start(WorkerContext context) throws Exception;

    void handle(byte[] message) throws Exception;

    /**
     * Asks the worker to finish its current work and end the job. Kept abstract: worker jars built
     * before this method existed raise AbstractMethodError, which the agent expects.
     */
    void initiateShutdown(String reason);

    void stop();
}
