/*
 * Receives worker progress messages, built only when the listener calls the supplier.
 */
package com.torronix.enterprise.testdistribution.agent.protocol;

import java.util.function.Supplier;

public interface WorkerProgressListener {

    void onWorkerProgress(Supplier<String> message);
}
