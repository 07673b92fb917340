/*
 * Adds agent-level progress callbacks to the worker ones, with message text supplied lazily.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.progress;

import com.torronix.enterprise.testdistribution.agent.protocol.WorkerProgressListener;

import java.util.function.Supplier;

public interface ProgressListener extends WorkerProgressListener {

    void onProgress(Supplier<String> message);
}
