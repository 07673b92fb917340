/*
 * Turns a WebSocket handshake response with the agent-rejection media type into an
 * AgentRejectedException and leaves every other response untouched.
 */
package com.torronix.enterprise.testdistribution.agent.lifecycle;

import com.torronix.enterprise.testdistribution.agent.obfuscated.rejection.AgentRejection;
import com.torronix.enterprise.testdistribution.common.client.websocket.WebSocketResponse;

import java.io.IOException;

class AgentRejectionHandler {

    private AgentRejectionHandler() {
    }

    static void rejectIfRejected(WebSocketResponse response) {
        // Calling equals on the literal means a null content type simply falls through.
        if ("application/vnd.gradle.distribution-agent-rejection+json".equals(response.contentType())) {
            try {
                AgentRejection rejection = response.readEntity(AgentRejection.class);
                // A null entity produces an exception with a null message; an unreadable body is
                // reported with the IOException as its cause.
                throw new AgentRejectedException(rejection != null ? rejection.getMessage() : null);
            } catch (IOException e) {
                throw new AgentRejectedException("Failed to read rejection message", e);
            }
        }
    }
}
