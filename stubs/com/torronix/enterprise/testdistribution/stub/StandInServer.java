package com.torronix.enterprise.testdistribution.stub;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.dataformat.smile.SmileFactory;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.fasterxml.jackson.module.paramnames.ParameterNamesModule;
import com.torronix.enterprise.testdistribution.agent.obfuscated.api.CompatibilityResponse;
import com.torronix.enterprise.testdistribution.agent.obfuscated.api.RegistrationEndpoint;
import com.torronix.enterprise.testdistribution.agent.obfuscated.api.registration.RegistrationRequest;
import com.torronix.enterprise.testdistribution.agent.obfuscated.api.registration.RegistrationResponse;
import com.torronix.enterprise.testdistribution.agent.obfuscated.rpc.RpcHeaders;
import com.torronix.enterprise.testdistribution.agent.obfuscated.version.Version;

import java.io.IOException;
import java.net.URI;
import java.time.Duration;
import java.util.UUID;
import java.util.concurrent.Callable;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

import picocli.CommandLine;

/**
 * A stand-in for the server that test distribution agents register with; it is not part of the agent.
 * <p>
 * It answers the agent's two registration requests on 127.0.0.1: the version-compatibility check
 * ({@code GET /distribution/agent/version-compatibility/<version>}, JSON), which refuses agents below a
 * minimum version, and the registration ({@code POST /distribution/agent/register}, Smile), which accepts
 * the configured API key with a fresh token, a {@code ws://} broker URI on the same port and the refresh
 * interval, and rejects any other key. The broker's WebSocket endpoints can be added to {@link #context}.
 */
@CommandLine.Command(name = "stand-in-server", mixinStandardHelpOptions = true,
    description = "Stand-in for the server that test distribution agents register with.")
public class StandInServer implements Callable<Integer>, AutoCloseable {

    @CommandLine.Option(names = "--port", description = "Port to listen on (0 picks a free one)", defaultValue = "0")
    int port;

    @CommandLine.Option(names = "--api-key", description = "The API key agents must register with", required = true)
    String apiKey;

    @CommandLine.Option(names = "--min-agent-version", description = "Oldest agent version that passes the compatibility check", defaultValue = "1.0")
    String minimumAgentVersion;

    @CommandLine.Option(names = "--refresh-interval", description = "ISO-8601 duration after which agents renew their registration", defaultValue = "PT10M")
    Duration refreshInterval;

    private final ObjectMapper jsonMapper = new ObjectMapper();

    /**
     * Configured as the agent's RPC client: Smile, creator parameters by name, durations as milliseconds.
     */
    private final ObjectMapper smileMapper = new ObjectMapper(new SmileFactory())
        .registerModule(new ParameterNamesModule())
        .registerModule(new JavaTimeModule())
        .disable(SerializationFeature.WRITE_DATE_TIMESTAMPS_AS_NANOSECONDS);

    private Server server;
    ServletContextHandler context;

    public StandInServer() {
    }

    public StandInServer(String apiKey, String minimumAgentVersion, Duration refreshInterval) {
        this.apiKey = apiKey;
        this.minimumAgentVersion = minimumAgentVersion;
        this.refreshInterval = refreshInterval;
    }

    public static void main(String[] args) {
        int exitCode = new CommandLine(new StandInServer()).execute(args);
        if (exitCode != 0) {
            System.exit(exitCode);
        }
    }

    @Override
    public Integer call() throws Exception {
        start();
        System.out.println("Stand-in server started; start the agent with --server " + uri() + " --api-key <the key given here>");
        server.join();
        return 0;
    }

    public StandInServer start() throws Exception {
        Version minimum = Version.parse(minimumAgentVersion);
        server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        connector.setPort(port);
        server.addConnector(connector);

        context = new ServletContextHandler();
        context.addServlet(new ServletHolder(new CompatibilityServlet(minimum)), "/distribution/agent/version-compatibility/*");
        context.addServlet(new ServletHolder(new RegistrationServlet()), "/" + RegistrationEndpoint.REGISTER.fullPath);
        server.setHandler(context);
        server.start();
        return this;
    }

    /**
     * The URL to pass to the agent as --server.
     */
    public URI uri() {
        return URI.create("http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort());
    }

    @Override
    public void close() throws Exception {
        server.stop();
    }

    private class CompatibilityServlet extends HttpServlet {
        private final Version minimum;

        CompatibilityServlet(Version minimum) {
            this.minimum = minimum;
        }

        @Override
        protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
            String agentVersion = request.getPathInfo().substring(1);
            String rejectionReason;
            try {
                rejectionReason = Version.parse(agentVersion).compareTo(minimum) < 0
                    ? "agent version " + agentVersion + " is older than the minimum supported version " + minimum
                    : null;
            } catch (IllegalArgumentException e) {
                rejectionReason = "unrecognized agent version " + agentVersion;
            }
            System.out.println("Compatibility check of agent version " + agentVersion + ": " + (rejectionReason == null ? "compatible" : rejectionReason));
            response.setContentType("application/json");
            jsonMapper.writeValue(response.getOutputStream(), new CompatibilityResponse(rejectionReason));
        }
    }

    private class RegistrationServlet extends HttpServlet {
        @Override
        protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
            RegistrationRequest registration = smileMapper.readValue(request.getInputStream(), RegistrationRequest.class);
            RegistrationResponse answer;
            if (apiKey.equals(new String(registration.apiKey))) {
                URI brokerUri = URI.create("ws://" + request.getServerName() + ":" + request.getServerPort());
                answer = new RegistrationResponse(brokerUri, UUID.randomUUID().toString(), refreshInterval, null);
                System.out.println("Registered agent" + (registration.poolSpec == null ? ""
                    : " for pool " + registration.poolSpec.poolId.getValue() + " with capabilities " + registration.poolSpec.capabilities));
            } else {
                answer = new RegistrationResponse(null, null, null, "Invalid API key");
                System.out.println("Rejected registration with an invalid API key");
            }
            response.setContentType(RpcHeaders.SMILE_CONTENT_TYPE.toString());
            smileMapper.writeValue(response.getOutputStream(), answer);
        }
    }
}
