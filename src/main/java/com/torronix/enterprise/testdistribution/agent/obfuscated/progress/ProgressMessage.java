/*
 * Pairs a timestamp with lazily built message text. create builds the immutable implementation,
 * which rejects null for either value.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.progress;

import java.time.Instant;
import java.util.function.Supplier;

import org.immutables.value.Value;

@Value.Immutable
public interface ProgressMessage {

    static ProgressMessage create(Instant instant, Supplier<String> supplier) {
        return ImmutableProgressMessage.of(instant, supplier);
    }

    Instant instant();

    Supplier<String> message();
}
