/*
 * Declares a check of whether a server at a URI is compatible.
 */
package com.torronix.enterprise.testdistribution.agent.registration;

import java.net.URI;

public interface CompatibilityChecker {

    CompatibilityResult checkCompatibility(URI serverUri) throws Exception;

}
