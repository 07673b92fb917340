/*
 * Checks how AgentCapability parses and orders key=value strings, and that PoolId accepts only
 * eight-character ids.
 */
package com.torronix.enterprise.testdistribution.broker.protocol.model;

import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AgentCapabilityTest {

    @Test
    void parsesKeyAndValue() {
        AgentCapability jdk = AgentCapability.parse("jdk=17");
        assertEquals("jdk", jdk.getKey());
        assertEquals("17", jdk.getValue());
        assertTrue(jdk.isJdk());

        AgentCapability bare = AgentCapability.parse("os");
        assertEquals("", bare.getValue());
        // A bare key parses with an empty value, yet isOs is false for it, so isOs needs more than
        // the key.
        assertFalse(bare.isOs());

        // Rejected: an empty value after '=', a second '=', whitespace and the empty string; bad
        // labels any failing assertion.
        for (String bad : List.of("os=", "a=b=c", "has space", "")) {
            assertThrows(IllegalArgumentException.class, () -> AgentCapability.parse(bad), bad);
        }
    }

    @Test
    void ordersNumericValuesByNumber() {
        List<String> sorted = AgentCapability.parseAll("jdk=11", "os=linux", "jdk=8", "jdk=1.0", "jdk=1", "jdk=b", "jdk=a")
            .stream().map(AgentCapability::asString).toList();

        // Numeric values sort by number within a key (8 before 11, unlike string order) and
        // non-numeric ones follow alphabetically; jdk=1 is absent because it and jdk=1.0 count as
        // one element, and jdk=1.0 is kept.
        assertEquals(List.of("jdk=1.0", "jdk=8", "jdk=11", "jdk=a", "jdk=b", "os=linux"), sorted);
    }

    @Test
    void poolIdMustHaveEightCharacters() {
        assertEquals("abcdefgh", PoolId.fromString("abcdefgh").getValue());
        assertThrows(IllegalArgumentException.class, () -> PoolId.fromString("abcdefg"));
        assertThrows(IllegalArgumentException.class, () -> PoolId.fromString("abcdefghi"));
    }
}
