package com.torronix.enterprise.testdistribution.agent.registration;

import java.util.Optional;
import java.util.function.Consumer;

/**
 * A present message means the agent is incompatible with the server.
 */
public final class CompatibilityResult {

    private final Optional<String> incompatibilityMessage;

    public CompatibilityResult(Optional<String> incompatibilityMessage) {
        this.incompatibilityMessage = incompatibilityMessage;
    }

    public void ifIncompatible(Consumer<String> action) {
        incompatibilityMessage.ifPresent(action);
    }
}
