/*
 * Runs one embedded Jetty server whose servlets share the set of issued tokens:
 * RegistrationServlet adds a random UUID for each accepted API key, and BrokerServlet and
 * FileServlet admit only requests bearing one of them, while BrokerConnection reads the job
 * counters and the files map that start() fills. start() must run before uri() or close(), which
 * use the server and worker jar it creates.
 */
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
import com.torronix.enterprise.testdistribution.agent.obfuscated.archive.ArchiveExtractor;
import com.torronix.enterprise.testdistribution.agent.obfuscated.job.JobDescriptor;
import com.torronix.enterprise.testdistribution.agent.obfuscated.job.SubscriptionId;
import com.torronix.enterprise.testdistribution.agent.obfuscated.messages2.AgentIdleMessage;
import com.torronix.enterprise.testdistribution.agent.obfuscated.messages2.AgentStatusMessage;
import com.torronix.enterprise.testdistribution.agent.obfuscated.messages2.DownloadInputFileFromBrokerCommand;
import com.torronix.enterprise.testdistribution.agent.obfuscated.messages2.ProtocolMessage;
import com.torronix.enterprise.testdistribution.agent.obfuscated.messages2.RegisterAgentCommand;
import com.torronix.enterprise.testdistribution.agent.obfuscated.messages2.RequiredFilesStatusMessage;
import com.torronix.enterprise.testdistribution.agent.obfuscated.messages2.StartWorkerCommand;
import com.torronix.enterprise.testdistribution.agent.obfuscated.messages2.StopWorkerCommand;
import com.torronix.enterprise.testdistribution.agent.obfuscated.messages2.UpdateAuthTokenCommand;
import com.torronix.enterprise.testdistribution.agent.obfuscated.protocol.AgentChannelId;
import com.torronix.enterprise.testdistribution.agent.obfuscated.protocol.AgentProtocol;
import com.torronix.enterprise.testdistribution.agent.obfuscated.protocol.ChannelIdCodec;
import com.torronix.enterprise.testdistribution.agent.obfuscated.protocol.ContentHash;
import com.torronix.enterprise.testdistribution.agent.obfuscated.protocol.Envelope;
import com.torronix.enterprise.testdistribution.agent.obfuscated.protocol.ProtocolVersion;
import com.torronix.enterprise.testdistribution.agent.obfuscated.rejection.AgentRejection;
import com.torronix.enterprise.testdistribution.agent.obfuscated.rpc.RpcHeaders;
import com.torronix.enterprise.testdistribution.agent.obfuscated.support.ProtocolFactory;
import com.torronix.enterprise.testdistribution.agent.obfuscated.version.Version;
import com.torronix.enterprise.testdistribution.agent.obfuscated.worker.FileChunkMessage;
import com.torronix.enterprise.testdistribution.agent.obfuscated.worker.Message;
import com.torronix.enterprise.testdistribution.agent.obfuscated.worker.ReceiveOutputFileCommand;
import com.torronix.enterprise.testdistribution.agent.obfuscated.worker.WorkerMessage;
import com.torronix.enterprise.testdistribution.agent.obfuscated.worker.WorkerReadyMessage;
import com.torronix.enterprise.testdistribution.agent.protocol.Worker;
import com.torronix.enterprise.testdistribution.common.client.websocket.HeaderContributor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.websocket.api.StatusCode;
import org.eclipse.jetty.websocket.api.WebSocketAdapter;
import org.eclipse.jetty.websocket.servlet.WebSocketServlet;
import org.eclipse.jetty.websocket.servlet.WebSocketServletFactory;

import picocli.CommandLine;

/**
 * A stand-in for the server and broker that test distribution agents register with and take jobs
 * from; it is not part of the agent.
 * <p>
 * It answers the agent's two registration requests on 127.0.0.1: the version-compatibility check
 * ({@code GET /distribution/agent/version-compatibility/<version>}, JSON), which refuses agents below a
 * minimum version, and the registration ({@code POST /distribution/agent/register}, Smile), which accepts
 * the configured API key with a fresh token, a {@code ws://} broker URI on the same port and the refresh
 * interval, and rejects any other key.
 * <p>
 * On the same port it is the broker: the WebSocket at {@code /distribution-broker/agent} and the
 * file downloads under {@code /distribution-broker/files/<namespace>/<value>}, both for tokens it has
 * issued only. Each agent connection that registers runs one job, as long as jobs are left: the job
 * names the worker jar (built at start-up from {@link StandInWorker}), hands the worker one work item
 * per given text file, writes the files the worker sends back under the output directory
 * ({@code job-<n>/}), ends the job once every item is answered, and after the agent's idle report
 * closes the connection if another job follows, so the agent reconnects for it. After the last job
 * the agent stays connected and idle.
 */
@CommandLine.Command(name = "stand-in-server", mixinStandardHelpOptions = true,
    description = "Stand-in for the server and broker that test distribution agents register with and take jobs from.")
public class StandInServer implements Callable<Integer>, AutoCloseable {

    @CommandLine.Option(names = "--port", description = "Port to listen on (0 picks a free one)", defaultValue = "0")
    int port;

    @CommandLine.Option(names = "--api-key", description = "The API key agents must register with", required = true)
    String apiKey;

    @CommandLine.Option(names = "--min-agent-version", description = "Oldest agent version that passes the compatibility check", defaultValue = "1.0")
    String minimumAgentVersion;

    @CommandLine.Option(names = "--refresh-interval", description = "ISO-8601 duration after which agents renew their registration", defaultValue = "PT10M")
    Duration refreshInterval;

    @CommandLine.Option(names = "--jobs", description = "How many jobs to run, one per agent connection", defaultValue = "1")
    int jobs = 1;

    @CommandLine.Option(names = "--output-dir", description = "Where the files the worker sends back are written", defaultValue = "stand-in-results")
    Path outputDir = Path.of("stand-in-results");

    @CommandLine.Parameters(paramLabel = "WORK_ITEM", description = "Text files; each is one work item of every job")
    List<Path> workItemFiles = new ArrayList<>();

    private static final ProtocolVersion BROKER_VERSION = ProtocolVersion.V2;
    private static final ProtocolVersion BUILD_VERSION = ProtocolVersion.V2;
    private static final ChannelIdCodec CHANNEL_CODEC = ChannelIdCodec.forVersion(ProtocolVersion.V2);
    private static final String HASH_NAMESPACE = "sha256";
    private static final String BEARER = "Bearer ";
    private static final int MAX_MESSAGE_SIZE = 16 * 1024 * 1024;

    private final ObjectMapper jsonMapper = new ObjectMapper();

    /**
     * Configured as the agent's RPC client: Smile, creator parameters by name, durations as milliseconds.
     */
    private final ObjectMapper smileMapper = new ObjectMapper(new SmileFactory())
        .registerModule(new ParameterNamesModule())
        .registerModule(new JavaTimeModule())
        .disable(SerializationFeature.WRITE_DATE_TIMESTAMPS_AS_NANOSECONDS);

    private final Set<String> issuedTokens = ConcurrentHashMap.newKeySet();

    /**
     * The files agents may download, by content hash: the worker jar and the work items.
     */
    private final Map<ContentHash, Path> files = new ConcurrentHashMap<>();
    private final Map<String, ContentHash> workItems = new LinkedHashMap<>();
    private final AtomicInteger jobsStarted = new AtomicInteger();
    private final AtomicInteger jobsFinished = new AtomicInteger();
    private final CompletableFuture<Void> allJobsFinished = new CompletableFuture<>();
    private ContentHash workerJarHash;
    private Path workerJar;

    private Server server;

    public StandInServer() {
    }

    public StandInServer(String apiKey, String minimumAgentVersion, Duration refreshInterval) {
        this.apiKey = apiKey;
        this.minimumAgentVersion = minimumAgentVersion;
        this.refreshInterval = refreshInterval;
    }

    public StandInServer(String apiKey, String minimumAgentVersion, Duration refreshInterval, int jobs, Path outputDir, List<Path> workItemFiles) {
        this(apiKey, minimumAgentVersion, refreshInterval);
        this.jobs = jobs;
        this.outputDir = outputDir;
        this.workItemFiles = workItemFiles;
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
        System.out.println("It runs " + jobs + " job(s) of " + workItems.size() + " work item(s) each and writes the results to " + outputDir.toAbsolutePath());
        server.join();
        return 0;
    }

    public StandInServer start() throws Exception {
        Version minimum = Version.parse(minimumAgentVersion);
        workerJar = Files.createTempFile("stand-in-worker", ".jar");
        Files.write(workerJar, workerJar(StandInWorker.class));
        workerJarHash = hashOf(workerJar);
        files.put(workerJarHash, workerJar);
        for (Path workItem : workItemFiles) {
            ContentHash hash = hashOf(workItem);
            files.put(hash, workItem);
            workItems.put(workItem.getFileName().toString(), hash);
        }
        server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        connector.setPort(port);
        server.addConnector(connector);

        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(new ServletHolder(new CompatibilityServlet(minimum)), "/distribution/agent/version-compatibility/*");
        context.addServlet(new ServletHolder(new RegistrationServlet()), "/" + RegistrationEndpoint.REGISTER.fullPath);
        context.addServlet(new ServletHolder(new BrokerServlet()), "/distribution-broker/agent");
        context.addServlet(new ServletHolder(new FileServlet()), "/distribution-broker/files/*");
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

    /**
     * Completes when the agent has reported idle after the last job.
     */
    public CompletableFuture<Void> allJobsFinished() {
        return allJobsFinished;
    }

    @Override
    public void close() throws Exception {
        server.stop();
        Files.deleteIfExists(workerJar);
    }

    /**
     * A jar of the worker's class file, read from the class path, naming it as its Worker-Class. The
     * agent's own classes come from the agent's class loader.
     */
    private static byte[] workerJar(Class<? extends Worker> workerClass) throws IOException {
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().putValue("Worker-Class", workerClass.getName());
        String classFile = workerClass.getName().replace('.', '/') + ".class";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (JarOutputStream jar = new JarOutputStream(bytes, manifest);
             InputStream in = workerClass.getClassLoader().getResourceAsStream(classFile)) {
            jar.putNextEntry(new JarEntry(classFile));
            in.transferTo(jar);
            jar.closeEntry();
        }
        return bytes.toByteArray();
    }

    private static ContentHash hashOf(Path file) throws IOException, NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(file));
        return ContentHash.of(HASH_NAMESPACE, HexFormat.of().formatHex(digest));
    }

    private boolean authorized(HttpServletRequest request) {
        String authorization = request.getHeader(HeaderContributor.AUTHORIZATION);
        return authorization != null && authorization.startsWith(BEARER) && issuedTokens.contains(authorization.substring(BEARER.length()));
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
                String token = UUID.randomUUID().toString();
                issuedTokens.add(token);
                answer = new RegistrationResponse(brokerUri, token, refreshInterval, null);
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

    /**
     * The broker's WebSocket. Upgrades without an issued token get the agent rejection body.
     */
    private class BrokerServlet extends WebSocketServlet {
        @Override
        public void configure(WebSocketServletFactory factory) {
            factory.getPolicy().setMaxBinaryMessageSize(MAX_MESSAGE_SIZE);
            factory.setCreator((request, response) -> new BrokerConnection());
        }

        @Override
        protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
            if (!authorized(request)) {
                System.out.println("Rejected a broker connection without a valid token");
                response.setStatus(HttpServletResponse.SC_FORBIDDEN);
                response.setContentType(AgentRejection.CONTENT_TYPE);
                jsonMapper.writeValue(response.getOutputStream(), AgentRejection.create("The agent's token is not valid; register again"));
                return;
            }
            super.service(request, response);
        }
    }

    /**
     * Serves the worker jar and the work items by content hash, in the form the agent unpacks.
     */
    private class FileServlet extends HttpServlet {
        @Override
        protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
            if (!authorized(request)) {
                response.sendError(HttpServletResponse.SC_FORBIDDEN, "The agent's token is not valid");
                return;
            }
            String[] namespaceAndValue = request.getPathInfo().substring(1).split("/", 2);
            Path file = null;
            if (namespaceAndValue.length == 2 && ContentHash.ALPHANUMERIC.matcher(namespaceAndValue[0]).matches()
                && ContentHash.ALPHANUMERIC.matcher(namespaceAndValue[1]).matches()) {
                file = files.get(ContentHash.of(namespaceAndValue[0], namespaceAndValue[1]));
            }
            if (file == null) {
                response.sendError(HttpServletResponse.SC_NOT_FOUND, "No file " + request.getPathInfo());
                return;
            }
            System.out.println("Serving " + (file.equals(workerJar) ? "the worker jar" : file) + " (" + request.getPathInfo().substring(1) + ")");
            response.setContentType("application/octet-stream");
            ArchiveExtractor.writeTo(file, response.getOutputStream());
        }
    }

    /**
     * One agent connection: it runs one job if jobs are left. Jetty delivers one message at a
     * time per connection, so its state needs no locking.
     */
    private class BrokerConnection extends WebSocketAdapter {
        private int job;
        private Path jobOutputDir;
        private int results;
        private String receivingPath;
        private boolean receivingDirectory;
        private ByteArrayOutputStream receiving;

        @Override
        public void onWebSocketBinary(byte[] payload, int offset, int len) {
            ByteBuffer bytes = ByteBuffer.wrap(payload, offset, len);
            AgentChannelId channel = CHANNEL_CODEC.read(bytes);
            try {
                if (channel.equals(ProtocolFactory.BROKER_CHANNEL)) {
                    onBrokerMessage(ProtocolFactory.forBroker(BROKER_VERSION).fromBuffer(bytes));
                } else if (channel.equals(ProtocolFactory.BUILD_CHANNEL)) {
                    onBuildMessage(ProtocolFactory.forBuild(BUILD_VERSION).fromBuffer(bytes));
                } else {
                    System.out.println("Message on unknown channel " + channel);
                }
            } catch (IOException e) {
                System.out.println("Job " + job + " failed: " + e);
                getSession().close(StatusCode.SERVER_ERROR, e.toString());
            }
        }

        @Override
        public void onWebSocketClose(int statusCode, String reason) {
            super.onWebSocketClose(statusCode, reason);
            System.out.println("Agent disconnected" + (job > 0 ? " before job " + job + " finished" : ""));
        }

        private void onBrokerMessage(ProtocolMessage message) throws IOException {
            if (message instanceof RegisterAgentCommand) {
                RegisterAgentCommand registration = (RegisterAgentCommand) message;
                System.out.println("Agent " + registration.getName() + " on " + registration.getHostname() + " connected");
                startJob();
            } else if (message instanceof AgentStatusMessage) {
                System.out.println("Agent status: " + ((AgentStatusMessage) message).getMessage());
            } else if (message instanceof RequiredFilesStatusMessage) {
                RequiredFilesStatusMessage status = (RequiredFilesStatusMessage) message;
                status.getPresentFiles().forEach(hash -> System.out.println("Agent has " + describe(hash) + " cached"));
                for (ContentHash hash : status.getMissingFiles()) {
                    System.out.println("Agent misses " + describe(hash));
                    if (files.containsKey(hash)) {
                        send(ProtocolFactory.BROKER_CHANNEL, ProtocolFactory.forBroker(BROKER_VERSION), DownloadInputFileFromBrokerCommand.create(hash));
                    }
                }
            } else if (message instanceof UpdateAuthTokenCommand) {
                System.out.println("Agent renewed its token" + (issuedTokens.contains(((UpdateAuthTokenCommand) message).getToken()) ? "" : ", but not with one issued here"));
            } else if (message instanceof AgentIdleMessage) {
                System.out.println("Agent is idle");
                if (job > 0) {
                    finishJob();
                }
            } else {
                System.out.println("Unexpected message " + message);
            }
        }

        private void startJob() throws IOException {
            int next = jobsStarted.incrementAndGet();
            if (next > jobs) {
                System.out.println("No jobs left; the agent stays idle");
                return;
            }
            job = next;
            jobOutputDir = outputDir.resolve("job-" + job);
            JobDescriptor descriptor = JobDescriptor.create("stand-in", SubscriptionId.of("job-" + job));
            System.out.println("Starting job " + job + " of " + jobs + " (" + workItems.size() + " work items)");
            send(ProtocolFactory.BROKER_CHANNEL, ProtocolFactory.forBroker(BROKER_VERSION), StartWorkerCommand.create(workerJarHash, descriptor, BUILD_VERSION));
        }

        private void finishJob() {
            int finished = jobsFinished.incrementAndGet();
            System.out.println("Job " + job + " finished: " + results + " result(s) in " + jobOutputDir.toAbsolutePath());
            job = 0;
            if (finished < jobs) {
                getSession().close(StatusCode.NORMAL, "job finished");
            } else {
                System.out.println("All " + jobs + " job(s) finished; the agent stays connected and idle");
                allJobsFinished.complete(null);
            }
        }

        private void onBuildMessage(Message message) throws IOException {
            if (message instanceof WorkerReadyMessage) {
                System.out.println("Worker is ready");
                for (Map.Entry<String, ContentHash> item : workItems.entrySet()) {
                    String payload = item.getValue().getNamespace() + "/" + item.getValue().getValue() + " " + item.getKey();
                    sendBuild(WorkerMessage.create(Envelope.create(payload.getBytes(StandardCharsets.UTF_8))));
                }
                endJobIfAnswered();
            } else if (message instanceof WorkerMessage) {
                results++;
                System.out.println("Worker says: " + new String(((WorkerMessage) message).getPayload().getBytes(), StandardCharsets.UTF_8));
                endJobIfAnswered();
            } else if (message instanceof ReceiveOutputFileCommand) {
                ReceiveOutputFileCommand command = (ReceiveOutputFileCommand) message;
                receivingPath = command.getTargetPath();
                receivingDirectory = command.isDirectory();
                receiving = new ByteArrayOutputStream();
            } else if (message instanceof FileChunkMessage) {
                FileChunkMessage chunk = (FileChunkMessage) message;
                receiving.write(chunk.getContent().getBytes());
                if (chunk.isLast()) {
                    Path target = jobOutputDir.resolve(receivingPath);
                    ArchiveExtractor.extract(new ByteArrayInputStream(receiving.toByteArray()), receivingDirectory, target);
                    System.out.println("Wrote " + target.toAbsolutePath());
                    receiving = null;
                }
            } else {
                System.out.println("Unexpected message " + message);
            }
        }

        private void endJobIfAnswered() throws IOException {
            if (results == workItems.size()) {
                System.out.println("All work items answered; ending job " + job);
                send(ProtocolFactory.BROKER_CHANNEL, ProtocolFactory.forBroker(BROKER_VERSION), StopWorkerCommand.create());
            }
        }

        private void sendBuild(Message message) throws IOException {
            send(ProtocolFactory.BUILD_CHANNEL, ProtocolFactory.forBuild(BUILD_VERSION), message);
        }

        private <T> void send(AgentChannelId channel, AgentProtocol<T> protocol, T message) throws IOException {
            getRemote().sendBytes(protocol.toBuffer(message, CHANNEL_CODEC.toBuffer(channel)));
        }

        private String describe(ContentHash hash) {
            Path file = files.get(hash);
            String name = file == null ? "an unknown file" : file.equals(workerJar) ? "the worker jar" : file.toString();
            return name + " (" + hash.getNamespace() + "/" + hash.getValue() + ")";
        }
    }
}
