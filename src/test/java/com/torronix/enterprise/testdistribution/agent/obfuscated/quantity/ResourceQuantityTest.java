/*
 * Checks ResourceQuantity.parse against decimal values, equality and hash codes across different
 * spellings of one value, and the two error types of ResourceQuantityException.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.quantity;

import java.math.BigDecimal;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class ResourceQuantityTest {

    @Test
    void parsesUnits() {
        // Binary suffixes scale by 1024 and decimal ones by 1000, and m means thousandths: 1.5Ki
        // is 1.5 × 1024 = 1536, 2Mi is 2 × 1048576 = 2097152, 500m is 0.5.
        Map<String, String> expected = Map.of(
            "1.5Ki", "1536",
            "2Mi", "2097152",
            "500m", "0.5",
            "1k", "1000",
            "1e3", "1000",
            "2G", "2000000000",
            "-1", "-1");
        // compareTo ignores scale, so 1000 and 1.000E+3 count as equal.
        expected.forEach((input, value) ->
            assertEquals(0, new BigDecimal(value).compareTo(ResourceQuantity.parse(input).toBigDecimal()), input));
    }

    @Test
    void equalValuesAreEqualWhateverTheirForm() {
        for (String input : new String[] {"1k", "1000.0", "1e3"}) {
            // 1k, 1000.0 and 1e3 must equal the plain 1000 and hash the same, so a quantity works
            // as a map key whatever its form.
            assertEquals(new ResourceQuantity(1000), ResourceQuantity.parse(input), input);
            assertEquals(new ResourceQuantity(1000).hashCode(), ResourceQuantity.parse(input).hashCode(), input);
        }
    }

    @Test
    void refusesMalformedAndTooLarge() {
        for (String input : new String[] {"", "k", "1e", "1e3k", "1.5X"}) {
            assertEquals(ResourceQuantityException.ErrorType.MALFORMED,
                assertThrows(ResourceQuantityException.class, () -> ResourceQuantity.parse(input), input).type);
        }
        // 9223372036854775808 is Long.MAX_VALUE + 1, and 8Ei is 8 × 2^60 = 2^63, the same number,
        // so both overflow a long.
        for (String input : new String[] {"9223372036854775808", "8Ei"}) {
            assertEquals(ResourceQuantityException.ErrorType.TOO_LARGE,
                assertThrows(ResourceQuantityException.class, () -> ResourceQuantity.parse(input), input).type);
        }
    }
}
