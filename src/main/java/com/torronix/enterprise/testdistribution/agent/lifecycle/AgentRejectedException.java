package com.torronix.enterprise.testdistribution.agent.lifecycle;

import com.torronix.nullability.Nullable;

/**
 * The broker refused this agent. It ends the agent's run with the broker's message.
 */
public class AgentRejectedException extends RuntimeException {

    public AgentRejectedException(@Nullable String message) {
        super(message);
    }

    public AgentRejectedException(String message, Throwable cause) {
        super(message, cause);
    }
}
