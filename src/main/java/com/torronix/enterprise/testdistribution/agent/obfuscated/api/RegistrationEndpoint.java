/*
 * Holds the one registration descriptor, pairing RegistrationRequest with RegistrationResponse
 * under base path "distribution/agent" and path "register". The private constructor leaves
 * REGISTER as the only instance.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.api;

import com.torronix.enterprise.testdistribution.agent.obfuscated.api.registration.RegistrationRequest;
import com.torronix.enterprise.testdistribution.agent.obfuscated.api.registration.RegistrationResponse;
import com.torronix.enterprise.testdistribution.agent.obfuscated.rpc.RpcEndpoint;

public final class RegistrationEndpoint extends RpcEndpoint<RegistrationRequest, RegistrationResponse> {

    /**
     * POST distribution/agent/register, beside the version-compatibility endpoint.
     */
    public static final RegistrationEndpoint REGISTER = new RegistrationEndpoint("distribution/agent", "register");

    private RegistrationEndpoint(String basePath, String path) {
        super(basePath, path);
    }

}
