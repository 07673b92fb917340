package com.torronix.enterprise.testdistribution.agent.obfuscated.util;

/**
 * Unsigned 16-bit values held in a short.
 */
public final class UnsignedShorts {

    public static final int MAX_VALUE = 0xFFFF;

    /**
     * Narrows a value of 0 to 65535 to the short with the same 16 bits.
     */
    public static short toShort(int value) {
        if (value < 0 || value > MAX_VALUE) {
            throw new IllegalArgumentException("Value out of unsigned short range: " + value);
        }
        return (short) value;
    }

    public static int toInt(short value) {
        return Short.toUnsignedInt(value);
    }

    private UnsignedShorts() {}

}
