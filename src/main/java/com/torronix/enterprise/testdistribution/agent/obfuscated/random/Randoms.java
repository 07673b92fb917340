/*
 * Hands out the process-wide SecureRandom or the calling thread's ThreadLocalRandom, and fills
 * fresh byte arrays of a given length from either source.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.random;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.security.SecureRandom;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public final class Randoms {

    /**
     * Created once and shared by every caller, and exposed only through its Random supertype.
     */
    private static final SecureRandom SECURE_RANDOM = new SecureRandom();

    public static Random secureRandom() {
        return SECURE_RANDOM;
    }

    @SuppressFBWarnings(
        value = "SECPR",
        justification = "Usages of this method are not meant for cryptographic purposes"
    )
    public static ThreadLocalRandom threadLocalRandom() {
        // The returned instance belongs to the calling thread, so it is fetched on each use rather
        // than stored.
        return ThreadLocalRandom.current();
    }

    private static byte[] randomBytes(Random random, int length) {
        byte[] bytes = new byte[length];
        random.nextBytes(bytes);
        return bytes;
    }

    public static byte[] secureBytes(int length) {
        return randomBytes(secureRandom(), length);
    }

    public static byte[] threadLocalBytes(int length) {
        return randomBytes(threadLocalRandom(), length);
    }

    public static long randomLong() {
        return threadLocalRandom().nextLong();
    }

}
