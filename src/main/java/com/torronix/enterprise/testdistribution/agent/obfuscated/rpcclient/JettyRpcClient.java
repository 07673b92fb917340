/*
 * Makes RPC calls as blocking HTTP POSTs through a Jetty client, with bodies encoded in Jackson
 * Smile. invoke resolves the endpoint URL, serializes the request, and sends it with a per-request
 * timeout and an optional session-token header. It then requires status 200 and decodes the body
 * into the endpoint's response type. A non-200 status becomes a TransientException, and encoding
 * or decoding failures become SerializationException.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.rpcclient;

import static com.torronix.enterprise.testdistribution.agent.obfuscated.g.Futures.unwrapExecution;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.dataformat.smile.SmileFactory;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.fasterxml.jackson.module.paramnames.ParameterNamesModule;
import com.google.common.annotations.VisibleForTesting;
import com.torronix.enterprise.testdistribution.agent.obfuscated.codec.SerializationException;
import com.torronix.enterprise.testdistribution.agent.obfuscated.error.TransientException;
import com.torronix.enterprise.testdistribution.agent.obfuscated.rpc.RpcEndpoint;
import com.torronix.enterprise.testdistribution.agent.obfuscated.rpc.RpcHeaders;
import com.torronix.nullability.Nullable;

import java.io.IOException;
import java.net.URI;
import java.time.Duration;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.eclipse.jetty.client.HttpClient;
import org.eclipse.jetty.client.api.ContentProvider;
import org.eclipse.jetty.client.api.ContentResponse;
import org.eclipse.jetty.client.api.Request;
import org.eclipse.jetty.client.util.BytesContentProvider;
import org.eclipse.jetty.http.HttpMethod;
import org.eclipse.jetty.http.HttpStatus;

public class JettyRpcClient implements RpcClient {

    private final HttpClient httpClient;
    /**
     * Per-request timeout passed to Jetty. It is five seconds unless the second constructor
     * supplies another value.
     */
    private final Duration timeout;

    /**
     * Built once per client and shared by every call. ParameterNamesModule lets creator
     * constructors bind by parameter name. FAIL_ON_MISSING_CREATOR_PROPERTIES makes decoding fail
     * when a creator parameter is absent. The disabled nanosecond options make numeric time values
     * use milliseconds on both write and read.
     */
    private final ObjectMapper objectMapper = new ObjectMapper(new SmileFactory())
            .registerModule(new ParameterNamesModule())
            .registerModule(new JavaTimeModule())
            .disable(SerializationFeature.FAIL_ON_EMPTY_BEANS)
            .enable(DeserializationFeature.FAIL_ON_MISSING_CREATOR_PROPERTIES)
            .disable(SerializationFeature.WRITE_DATE_TIMESTAMPS_AS_NANOSECONDS)
            .disable(DeserializationFeature.READ_DATE_TIMESTAMPS_AS_NANOSECONDS);

    public JettyRpcClient(HttpClient httpClient) {
        this.httpClient = httpClient;
        this.timeout = Duration.ofSeconds(5);
    }

    @VisibleForTesting
    public JettyRpcClient(HttpClient httpClient, Duration timeout) {
        this.httpClient = httpClient;
        this.timeout = timeout;
    }

    @Override
    public <REQ, RES, T extends RpcEndpoint<REQ, RES>> RES call(
            URI serverAddress,
            T endpoint,
            REQ request
    ) throws Exception {
        // A null token means no session header is sent.
        return invoke(serverAddress, endpoint, request, null);
    }

    @Override
    public <REQ, RES, T extends RpcEndpoint<REQ, RES>> RES call(
            URI serverAddress,
            T endpoint,
            REQ request,
            String sessionToken
    ) throws Exception {
        return invoke(serverAddress, endpoint, request, sessionToken);
    }

    private <REQ, RES, T extends RpcEndpoint<REQ, RES>> RES invoke(
            URI serverAddress,
            T endpoint,
            REQ request,
            @Nullable String sessionToken
    ) throws Exception {
        URI endpointUri = resolveUri(serverAddress, endpoint);
        ContentResponse rawResponse = post(request, endpointUri, sessionToken);
        int status = rawResponse.getStatus();
        // Any status other than 200, including other 2xx codes, is treated as transient with no
        // cause, and the body is not read.
        if (status != HttpStatus.OK_200) {
            throw new TransientException("Unexpected status for " + endpointUri + ": " + status, null);
        }
        return parseResponse(endpoint, rawResponse);
    }

    private <REQ, RES, T extends RpcEndpoint<REQ, RES>> RES parseResponse(T endpoint, ContentResponse response) {
        try {
            // Converts the captured generic response type into a Jackson type, so parameterized
            // responses keep their type arguments when decoded.
            return objectMapper.readValue(response.getContent(), objectMapper.getTypeFactory().constructType(endpoint.responseType.getType()));
        } catch (IOException e) {
            throw new SerializationException(e);
        }
    }

    private ContentResponse post(Object requestBody, URI endpointUri, @Nullable String sessionToken) throws Exception {
        try {
            Request request = httpClient.newRequest(endpointUri)
                    .method(HttpMethod.POST)
                    .content(buildContent(requestBody))
                    .accept(RpcHeaders.SMILE_CONTENT_TYPE.toString())
                    .timeout(timeout.toMillis(), TimeUnit.MILLISECONDS);
            if (sessionToken != null) {
                request.header(RpcHeaders.RPC_SESSION_TOKEN_HEADER, sessionToken);
            }
            // This is a blocking send. Only ExecutionException is caught below, so timeout and
            // interrupt exceptions propagate unchanged.
            return request.send();
        } catch (ExecutionException e) {
            // Throws the exception that unwrapExecution builds from e, instead of the wrapper
            // itself.
            throw unwrapExecution(e);
        }
    }

    private static URI resolveUri(URI serverAddress, RpcEndpoint<?, ?> endpoint) {
        // The leading slash makes the path absolute, which replaces any path on serverAddress. For
        // example, a server URI with path /base and fullPath a/b resolve to /a/b on the same host.
        return serverAddress.resolve("/" + endpoint.fullPath);
    }

    private ContentProvider buildContent(Object object) {
        return new BytesContentProvider(RpcHeaders.SMILE_CONTENT_TYPE.toString(), serialize(object));
    }

    /**
     * Uses the same mapper as decoding. A failure surfaces as an unchecked SerializationException
     * before any request is sent.
     */
    private byte[] serialize(Object object) {
        try {
            return objectMapper.writeValueAsBytes(object);
        } catch (JsonProcessingException e) {
            throw new SerializationException(e);
        }
    }
}
