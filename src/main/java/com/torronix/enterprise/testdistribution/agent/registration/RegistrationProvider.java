/*
 * Declares a source for the agent's current registration.
 */
package com.torronix.enterprise.testdistribution.agent.registration;

public interface RegistrationProvider {

    AgentRegistration getRegistration();

}
