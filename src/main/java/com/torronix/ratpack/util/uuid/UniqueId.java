package com.torronix.ratpack.util.uuid;

import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

/**
 * A random identifier, for correlation rather than secrecy.
 */
public final class UniqueId {

    private final UUID uuid;

    private UniqueId(UUID uuid) {
        this.uuid = uuid;
    }

    /**
     * Drawn from a fast, non-cryptographic source.
     */
    public static UniqueId insecure() {
        ThreadLocalRandom random = ThreadLocalRandom.current();
        return new UniqueId(new UUID(random.nextLong(), random.nextLong()));
    }

    public String asString() {
        return uuid.toString();
    }

}
