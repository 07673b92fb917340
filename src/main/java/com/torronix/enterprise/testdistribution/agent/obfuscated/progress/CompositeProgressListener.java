/*
 * Passes each progress callback on to every delegate, in constructor order. The message supplier
 * itself is handed on unevaluated, so each delegate decides whether to build the text.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.progress;

import java.util.Arrays;
import java.util.Collection;
import java.util.function.Supplier;

public class CompositeProgressListener implements ProgressListener {

    private final Collection<ProgressListener> listeners;

    public CompositeProgressListener(ProgressListener... delegates) {
        // Arrays.asList gives a fixed-size view of the varargs array. With no delegates, every
        // callback does nothing.
        this.listeners = Arrays.asList(delegates);
    }

    @Override
    public void onProgress(Supplier<String> message) {
        listeners.forEach(d -> d.onProgress(message));
    }

    @Override
    public void onWorkerProgress(Supplier<String> message) {
        listeners.forEach(d -> d.onWorkerProgress(message));
    }
}
