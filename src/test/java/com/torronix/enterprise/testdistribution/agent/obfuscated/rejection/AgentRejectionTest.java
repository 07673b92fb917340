/*
 * Reads AgentRejection from JSON with a plain Jackson ObjectMapper: a message field comes back
 * from getMessage. An object without that field fails while the instance is being built, which
 * Jackson reports as ValueInstantiationException.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.rejection;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.exc.ValueInstantiationException;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class AgentRejectionTest {

    private final ObjectMapper mapper = new ObjectMapper();

    @Test
    void readsMessage() throws Exception {
        assertEquals("bye", mapper.readValue("{\"message\":\"bye\"}", AgentRejection.class).getMessage());
        assertThrows(ValueInstantiationException.class, () -> mapper.readValue("{}", AgentRejection.class));
    }
}
