/*
 * Starts one real Ratpack server wired by Guice with RpcModule, a metric registry, a system clock,
 * a session validator and four test endpoints, then drives it through the registry's RpcClient
 * and, once, through the JDK HttpClient. Each endpoint pairs a descriptor, which names service
 * "test" and a method, with a server handler, and TestRpc serves them all under "test". The tests
 * cover a plain call in two encodings with a metric, a session check, a raw byte download with
 * metadata, and an ordered event stream. The server, client and metrics are static, started once
 * before all tests and stopped after.
 */
package com.torronix.enterprise.app.rpc.server;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.codahale.metrics.MetricRegistry;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.google.common.reflect.TypeToken;
import com.google.inject.AbstractModule;
import com.torronix.enterprise.app.rpc.client.RpcClient;
import com.torronix.enterprise.testdistribution.agent.obfuscated.e.Event;
import com.torronix.enterprise.testdistribution.agent.obfuscated.e.EventStream;
import com.torronix.enterprise.testdistribution.agent.obfuscated.e.EventType;
import com.torronix.enterprise.testdistribution.agent.obfuscated.e.RawStream;
import com.torronix.enterprise.testdistribution.agent.obfuscated.error.ErrorException;
import com.torronix.enterprise.testdistribution.agent.obfuscated.error.ErrorResponse.ErrorType;
import com.torronix.enterprise.testdistribution.agent.obfuscated.rpc.RpcModule;
import com.torronix.enterprise.testdistribution.agent.obfuscated.rpc.RpcSessionToken;
import com.torronix.obfuscation.KeepProperties;
import com.torronix.ratpack.http.CloseConnectionOnShutdownService;

import io.netty.buffer.Unpooled;

import java.net.InetAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Clock;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ratpack.exec.Promise;
import ratpack.func.Function;
import ratpack.guice.Guice;
import ratpack.handling.Context;
import ratpack.server.RatpackServer;
import ratpack.stream.Streams;
import ratpack.stream.bytebuf.ByteBufStreams;
import ratpack.test.exec.ExecHarness;

class RpcRoundTripTest {

    @KeepProperties
    public static final class Text {
        public final String text;

        /**
         * PROPERTIES mode lets Jackson build the object through this constructor from a single
         * "text" property, as in the JSON body {"text":"json"}.
         */
        @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
        public Text(String text) {
            this.text = text;
        }
    }

    /**
     * The event type for the ticks stream; each payload is read as Text, and the wire name is the
     * constant's name.
     */
    enum Tick implements EventType {
        TICK;

        @Override
        public TypeToken<?> payloadToken() {
            return TypeToken.of(Text.class);
        }

        @Override
        public String typeName() {
            return name();
        }
    }

    /**
     * Client-side descriptor: the service and method names form the path, here /test/echo, which
     * the JSON test calls directly.
     */
    static final class Echo extends com.torronix.enterprise.testdistribution.agent.obfuscated.rpc.RpcEndpoint<Text, Text> {
        static final Echo INSTANCE = new Echo();

        Echo() {
            super("test", "echo");
        }
    }

    static final class WhoAmI extends com.torronix.enterprise.testdistribution.agent.obfuscated.rpc.RpcEndpoint<Text, Text> {
        static final WhoAmI INSTANCE = new WhoAmI();

        WhoAmI() {
            super("test", "whoami");
        }
    }

    /**
     * The response is a RawStream whose metadata is Text and whose body is plain bytes.
     */
    static final class Download extends com.torronix.enterprise.testdistribution.agent.obfuscated.rpc.RpcEndpoint<Text, RawStream<Text>> {
        static final Download INSTANCE = new Download();

        Download() {
            super("test", "download");
        }
    }

    static final class Ticks extends com.torronix.enterprise.testdistribution.agent.obfuscated.rpc.RpcEndpoint<Text, EventStream<Tick>> {
        static final Ticks INSTANCE = new Ticks();

        Ticks() {
            super("test", "ticks");
        }
    }

    /**
     * Server-side base for the handlers; the unqualified RpcEndpoint is distinct from the
     * descriptor class passed to the constructor. Its last type argument, String, is the session
     * type that TestSessions produces. No session is required unless a subclass overrides
     * requiresSession.
     */
    abstract static class TestEndpoint<REQ, RES> extends RpcEndpoint<REQ, RES, String> {
        TestEndpoint(com.torronix.enterprise.testdistribution.agent.obfuscated.rpc.RpcEndpoint<REQ, RES> descriptor) {
            super(descriptor);
        }

        @Override
        public boolean requiresSession() {
            return false;
        }
    }

    static final class EchoEndpoint extends TestEndpoint<Text, Text> {
        EchoEndpoint() {
            super(Echo.INSTANCE);
        }

        @Override
        public Promise<Text> handle(Context ctx, Text req, String session) {
            return Promise.value(new Text("echo " + req.text));
        }
    }

    static final class WhoAmIEndpoint extends TestEndpoint<Text, Text> {
        WhoAmIEndpoint() {
            super(WhoAmI.INSTANCE);
        }

        /**
         * The only endpoint that needs a session, so a call to it without a valid token fails
         * before handle runs.
         */
        @Override
        public boolean requiresSession() {
            return true;
        }

        @Override
        public Promise<Text> handle(Context ctx, Text req, String session) {
            // The session is the token with "good-" removed, so the request "hi" with token
            // "good-alice" returns "hi alice".
            return Promise.value(new Text(req.text + " " + session));
        }
    }

    /**
     * Sends the request text three times, with its length as metadata.
     */
    static final class DownloadEndpoint extends TestEndpoint<Text, RawStream<Text>> {
        DownloadEndpoint() {
            super(Download.INSTANCE);
        }

        @Override
        public Promise<RawStream<Text>> handle(Context ctx, Text req, String session) {
            // Example: "ab" becomes "ababab", 6 bytes in UTF-8, so the metadata text is "6".
            byte[] bytes = req.text.repeat(3).getBytes(UTF_8);
            return Promise.value(new RawStream<Text>() {
                @Override
                public <R> Promise<R> read(Function<? super Body<Text>, ? extends Promise<R>> reader) {
                    // The body is built inside read, from a single wrapped buffer over the
                    // prepared bytes.
                    Body<Text> body = Body.of(bytes.length, new Text(String.valueOf(bytes.length)), Streams.publish(List.of(Unpooled.wrappedBuffer(bytes))));
                    // flatten calls the reader lazily, so an exception the reader throws becomes a
                    // failed promise instead of escaping read.
                    return Promise.flatten(() -> reader.apply(body));
                }
            });
        }
    }

    /**
     * Sends one event for each character of the request text.
     */
    static final class TicksEndpoint extends TestEndpoint<Text, EventStream<Tick>> {
        TicksEndpoint() {
            super(Ticks.INSTANCE);
        }

        @Override
        public Promise<EventStream<Tick>> handle(Context ctx, Text req, String session) {
            // The EventStream is a lambda that hands the consumer a publisher with one TICK per
            // UTF-16 char, so "xyz" gives the events x, y, z in that order.
            return Promise.value(consumer -> consumer.execute(
                Streams.publish(req.text.chars().mapToObj(c -> Event.of(Tick.TICK, new Text(Character.toString(c)))).toList())
            ));
        }
    }

    static final class TestSessions implements SessionValidator<String> {
        @Override
        public Promise<Optional<String>> findSession(RpcSessionToken token) {
            // Only tokens starting with "good-" resolve; substring(5) drops that five-character
            // prefix. Any other token, such as "bad-bob", gives an empty session, which the client
            // sees as INVALID_SESSION.
            return Promise.value(Optional.of(token.value).filter(t -> t.startsWith("good-")).map(t -> t.substring(5)));
        }
    }

    /**
     * Serves every bound TestEndpoint under the service name "test", resolving sessions through
     * TestSessions.
     */
    static final class TestRpc extends RpcEndpointsAction<String, TestEndpoint<?, ?>, TestSessions> {
        @Override
        protected String serviceName() {
            return "test";
        }
    }

    /**
     * Shared by the server and the test, so the test can read the histograms that the client
     * records.
     */
    private static final MetricRegistry metrics = new MetricRegistry();
    private static RatpackServer server;
    private static RpcClient client;
    private static URI base;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 on loopback binds a free local port; getBindPort reports it below.
        server = RatpackServer.start(s -> s
            .serverConfig(c -> c.port(0).address(InetAddress.getLoopbackAddress()))
            .registry(Guice.registry(b -> b.module(new AbstractModule() {
                @Override
                protected void configure() {
                    bind(MetricRegistry.class).toInstance(metrics);
                    bind(Clock.class).toInstance(Clock.systemUTC());
                    install(new RpcModule());
                    bind(CloseConnectionOnShutdownService.class);
                    bind(TestSessions.class);
                    // Binds the four handler classes under the TestEndpoint base, which is the
                    // type TestRpc serves.
                    RpcEndpoint.bindEndpoints(binder(), TestEndpoint.class, EchoEndpoint.class, WhoAmIEndpoint.class, DownloadEndpoint.class, TicksEndpoint.class);
                }
            })))
            .handlers(chain -> chain.insert(new TestRpc())));
        // The client comes from the server's own registry, so it records into the same
        // MetricRegistry.
        client = server.getRegistry().get().get(RpcClient.class);
        base = URI.create("http://127.0.0.1:" + server.getBindPort());
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
    }

    private static <REQ, RES> RES call(com.torronix.enterprise.testdistribution.agent.obfuscated.rpc.RpcEndpoint<REQ, RES> endpoint, REQ request, String token) throws Exception {
        // Runs the send on a Ratpack execution and blocks for its result; a null token sends no
        // session header, and getValueOrThrow rethrows a failure such as ErrorException.
        return ExecHarness.yieldSingle(e -> client.send(base, endpoint, request, token == null ? null : new RpcSessionToken(token))).getValueOrThrow();
    }

    @Test
    void plainCallInSmileAndJsonWithMetrics() throws Exception {
        assertEquals("echo hi", call(Echo.INSTANCE, new Text("hi"), null).text);
        // The histogram name is built from the descriptor's service and method, "test/echo".
        assertEquals(1, metrics.histogram("rpc.sent.test/echo.duration").getCount());

        // Bypasses RpcClient and asks for JSON through Content-Type and Accept, so the same
        // endpoint must also read and write JSON.
        HttpResponse<String> json = HttpClient.newHttpClient().send(
            HttpRequest.newBuilder(base.resolve("/test/echo"))
                .header("Content-Type", "application/json")
                .header("Accept", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString("{\"text\":\"json\"}"))
                .build(),
            HttpResponse.BodyHandlers.ofString()
        );
        assertEquals(200, json.statusCode());
        assertEquals("{\"text\":\"echo json\"}", json.body());
    }

    @Test
    void sessionIsRequiredAndChecked() throws Exception {
        ErrorException missing = assertThrows(ErrorException.class, () -> call(WhoAmI.INSTANCE, new Text("hi"), null));
        assertEquals(ErrorType.INVALID_SESSION, missing.error.getType());
        // Without a token the error names the session header that the client would otherwise send.
        assertEquals("No X-Rpc-Session-Token provided", missing.getMessage());

        ErrorException unknown = assertThrows(ErrorException.class, () -> call(WhoAmI.INSTANCE, new Text("hi"), "bad-bob"));
        assertEquals(ErrorType.INVALID_SESSION, unknown.error.getType());

        assertEquals("hi alice", call(WhoAmI.INSTANCE, new Text("hi"), "good-alice").text);
    }

    @Test
    void rawStreamDownloadCarriesMetadataAndBytes() throws Exception {
        // Reads the metadata and all body bytes inside one read call: "ab" gives metadata "6" and
        // bytes "ababab".
        String received = ExecHarness.yieldSingle(e -> client.send(base, Download.INSTANCE, new Text("ab"), null)
            .flatMap(stream -> stream.read(body -> ByteBufStreams.toByteArray(body.publisher())
                .map(bytes -> body.metadata().text + ":" + new String(bytes, UTF_8))))
        ).getValueOrThrow();
        assertEquals("6:ababab", received);
    }

    @Test
    void eventStreamDeliversEventsInOrder() throws Exception {
        // Promise.async turns the stream's callback into a promise: events are mapped to their
        // text, collected with toList, and connected to the downstream.
        List<String> received = ExecHarness.yieldSingle(e -> client.send(base, Ticks.INSTANCE, new Text("xyz"), null)
            .flatMap(stream -> Promise.<List<String>>async(down -> stream.read(events ->
                Streams.map(events, event -> event.dataAs(Text.class).text).toList().connect(down))))
        ).getValueOrThrow();
        assertEquals(List.of("x", "y", "z"), received);
    }

}
