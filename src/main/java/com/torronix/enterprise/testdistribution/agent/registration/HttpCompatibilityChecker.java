/*
 * Asks the server whether this agent's version is compatible by sending a GET to a
 * version-specific path resolved against the server URI. The JSON body is read as a
 * CompatibilityResponse, and its rejection reason, if any, becomes the message of the
 * CompatibilityResult. Any status other than 200 is reported as a TransientException, and request
 * failures that Jetty wraps in ExecutionException are unwrapped before they are rethrown.
 */
package com.torronix.enterprise.testdistribution.agent.registration;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;
import com.fasterxml.jackson.module.paramnames.ParameterNamesModule;
import com.torronix.enterprise.testdistribution.agent.obfuscated.api.CompatibilityResponse;
import com.torronix.enterprise.testdistribution.agent.obfuscated.g.Futures;
import com.torronix.enterprise.testdistribution.agent.obfuscated.error.TransientException;
import com.torronix.enterprise.testdistribution.agent.obfuscated.version.Version;

import java.net.URI;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.eclipse.jetty.client.HttpClient;
import org.eclipse.jetty.client.api.ContentResponse;
import org.eclipse.jetty.client.api.Request;
import org.eclipse.jetty.http.HttpMethod;
import org.eclipse.jetty.http.HttpStatus;

public class HttpCompatibilityChecker implements CompatibilityChecker {

    /**
     * Shared by all instances, since a Jackson ObjectReader is immutable; ParameterNamesModule
     * lets Jackson match constructor parameters by their names.
     */
    private static final ObjectReader RESPONSE_READER = new ObjectMapper()
            .registerModule(new ParameterNamesModule())
            .readerFor(CompatibilityResponse.class);

    private final HttpClient httpClient;
    private final URI compatibilityUri;

    public HttpCompatibilityChecker(HttpClient httpClient, Version agentVersion) {
        this.httpClient = httpClient;
        this.compatibilityUri = URI.create("/distribution/agent/version-compatibility/" + agentVersion);
    }

    @Override
    public CompatibilityResult checkCompatibility(URI gradleEnterprise) throws Exception {
        Optional<String> compatibilityCheckMessage = fetchCompatibilityMessage(gradleEnterprise.resolve(compatibilityUri));
        return new CompatibilityResult(compatibilityCheckMessage);
    }

    private Optional<String> fetchCompatibilityMessage(URI uri) throws Exception {
        try {
            Request request = httpClient
                    .newRequest(uri)
                    .method(HttpMethod.GET)
                    .accept("application/json")
                    .timeout(Registrar.REQUEST_TIMEOUT.toMillis(), TimeUnit.MILLISECONDS);
            ContentResponse rawResponse = request.send();
            // Only exactly 200 passes; other success codes such as 204 also fail here.
            if (rawResponse.getStatus() != HttpStatus.OK_200) {
                throw new TransientException("Failed to perform version compatibility check. Received response with status: " +
                        rawResponse.getStatus(), null);
            }
            CompatibilityResponse compatibilityResponse = RESPONSE_READER.readValue(rawResponse.getContent());
            // A null rejectionReason gives an empty Optional.
            return Optional.ofNullable(compatibilityResponse.rejectionReason);
        } catch (ExecutionException e) {
            // Jetty's blocking send reports request failures as ExecutionException, so whatever
            // Futures.unwrapExecution returns is thrown in its place.
            throw Futures.unwrapExecution(e);
        }
    }

}
