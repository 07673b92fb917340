/*
 * Keeps only the most recent progress message, stamped with its arrival time, until a reader takes
 * it. Both callback kinds overwrite the same slot, and every method locks this instance.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.progress;

import com.torronix.nullability.Nullable;

import java.time.Instant;
import java.util.Optional;
import java.util.function.Supplier;

public class LatestProgressRecorder implements ProgressListener {

    @Nullable
    private ProgressMessage latest;

    @Override
    public synchronized void onProgress(Supplier<String> message) {
        latest = ProgressMessage.create(Instant.now(), message);
    }

    @Override
    public synchronized void onWorkerProgress(Supplier<String> message) {
        latest = ProgressMessage.create(Instant.now(), message);
    }

    /**
     * Returns empty if nothing arrived since the last take. Clearing the slot hands each message
     * out at most once.
     */
    public synchronized Optional<ProgressMessage> takeLatest() {
        Optional<ProgressMessage> last = Optional.ofNullable(latest);
        latest = null;
        return last;
    }
}
