package com.torronix.enterprise.testdistribution.broker.protocol.model;

import com.google.common.io.BaseEncoding;

/**
 * Encodes raw id bytes as lower-case base32 without padding: every 5 bytes give 8 characters.
 */
final class IdEncoder {

    static String encode(byte[] bytes) {
        return BaseEncoding.base32().lowerCase().omitPadding().encode(bytes);
    }

    private IdEncoder() {}
}
