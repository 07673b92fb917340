/*
 * Runs the RPC library end to end in one process. It starts a Ratpack server on a free loopback
 * port, with a Guice module that installs RpcModule, the Sessions validator and both greeter
 * endpoints, and puts GreeterRpc in the handler chain. It then takes the RpcClient from the
 * server's registry and makes three calls: greet without a token, whoami with a known token, and
 * whoami without a token. If the last one throws ErrorException, its error is printed. Each call
 * goes through await, which runs it on the server's ExecController and blocks main until its
 * promise settles.
 */
package com.torronix.enterprise.app.rpc.example;

import com.codahale.metrics.MetricRegistry;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.google.inject.AbstractModule;
import com.torronix.enterprise.app.rpc.client.RpcClient;
import com.torronix.enterprise.app.rpc.server.RpcEndpoint;
import com.torronix.enterprise.app.rpc.server.RpcEndpointsAction;
import com.torronix.enterprise.app.rpc.server.SessionValidator;
import com.torronix.enterprise.testdistribution.agent.obfuscated.error.ErrorException;
import com.torronix.enterprise.testdistribution.agent.obfuscated.rpc.RpcModule;
import com.torronix.enterprise.testdistribution.agent.obfuscated.rpc.RpcSessionToken;
import com.torronix.obfuscation.KeepProperties;
import com.torronix.ratpack.http.CloseConnectionOnShutdownService;

import java.net.InetAddress;
import java.net.URI;
import java.time.Clock;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import ratpack.exec.ExecController;
import ratpack.exec.Promise;
import ratpack.guice.Guice;
import ratpack.handling.Context;
import ratpack.registry.Registry;
import ratpack.server.RatpackServer;

/**
 * An example of the RPC library: a Ratpack server with one service, "greeter", of two endpoints
 * ("greet" open to all, "whoami" only with a session), called through the client that RpcModule
 * provides.
 */
public final class RpcExample {

    /**
     * With PROPERTIES mode Jackson treats the one-argument constructor as a properties creator, so
     * the JSON object {"text": ...} fills its parameter rather than the whole JSON value being
     * passed in.
     */
    @KeepProperties
    public static final class Message {
        public final String text;

        @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
        public Message(String text) {
            this.text = text;
        }
    }

    // The descriptors, shared by client and server.

    static final class Greet extends com.torronix.enterprise.testdistribution.agent.obfuscated.rpc.RpcEndpoint<Message, Message> {
        /**
         * The same descriptor instance is passed to client.send in main and to GreetEndpoint's
         * constructor, so caller and handler agree on service and endpoint names.
         */
        static final Greet INSTANCE = new Greet();

        Greet() {
            // "greeter" is the same string GreeterRpc.serviceName returns; both places name one
            // service.
            super("greeter", "greet");
        }
    }

    static final class WhoAmI extends com.torronix.enterprise.testdistribution.agent.obfuscated.rpc.RpcEndpoint<Message, Message> {
        static final WhoAmI INSTANCE = new WhoAmI();

        WhoAmI() {
            super("greeter", "whoami");
        }
    }

    // The server side: a session is the name of the user that the token belongs to.

    abstract static class GreeterEndpoint<REQ, RES> extends RpcEndpoint<REQ, RES, String> {
        /**
         * Fixes the session type to String, the type that Sessions yields and GreeterRpc takes as
         * its first type argument. bindEndpoints uses this class as the common type for both
         * endpoints.
         */
        GreeterEndpoint(com.torronix.enterprise.testdistribution.agent.obfuscated.rpc.RpcEndpoint<REQ, RES> descriptor) {
            super(descriptor);
        }
    }

    static final class GreetEndpoint extends GreeterEndpoint<Message, Message> {
        GreetEndpoint() {
            super(Greet.INSTANCE);
        }

        @Override
        public boolean requiresSession() {
            return false;
        }

        @Override
        public Promise<Message> handle(Context ctx, Message req, String session) {
            // For a request text "Ada" the reply text is "Hello, Ada!".
            return Promise.value(new Message("Hello, " + req.text + "!"));
        }
    }

    static final class WhoAmIEndpoint extends GreeterEndpoint<Message, Message> {
        WhoAmIEndpoint() {
            super(WhoAmI.INSTANCE);
        }

        @Override
        public Promise<Message> handle(Context ctx, Message req, String user) {
            // user is the name Sessions found for the token: with "token-of-ada" and text "hi" the
            // reply is "You are Ada, and you said: hi".
            return Promise.value(new Message("You are " + user + ", and you said: " + req.text));
        }
    }

    static final class Sessions implements SessionValidator<String> {
        /**
         * A fixed, unmodifiable table with a single token; every other token has no user.
         */
        private final Map<String, String> users = Map.of("token-of-ada", "Ada");

        @Override
        public Promise<Optional<String>> findSession(RpcSessionToken token) {
            // An unknown token gives get a null, which becomes Optional.empty, meaning no session.
            return Promise.value(Optional.ofNullable(users.get(token.value)));
        }
    }

    /**
     * The type arguments tie together the session type, the endpoint base class that bindEndpoints
     * used, and the validator bound in main.
     */
    static final class GreeterRpc extends RpcEndpointsAction<String, GreeterEndpoint<?, ?>, Sessions> {
        @Override
        protected String serviceName() {
            return "greeter";
        }
    }

    public static void main(String[] args) throws Exception {
        // Port 0 lets the system pick a free port, which getBindPort reads back for the URI.
        // Binding to loopback keeps the server local.
        RatpackServer server = RatpackServer.start(s -> s
            .serverConfig(c -> c.port(0).address(InetAddress.getLoopbackAddress()))
            .registry(Guice.registry(b -> b.module(new AbstractModule() {
                @Override
                protected void configure() {
                    // Puts a MetricRegistry and a UTC system Clock into the injector next to the
                    // RPC bindings.
                    bind(MetricRegistry.class).toInstance(new MetricRegistry());
                    bind(Clock.class).toInstance(Clock.systemUTC());
                    install(new RpcModule());
                    bind(CloseConnectionOnShutdownService.class);
                    bind(Sessions.class);
                    // Registers both endpoint classes under GreeterEndpoint so GreeterRpc can find
                    // them for the "greeter" service.
                    RpcEndpoint.bindEndpoints(binder(), GreeterEndpoint.class, GreetEndpoint.class, WhoAmIEndpoint.class);
                }
            })))
            .handlers(chain -> chain.insert(new GreeterRpc())));
        try {
            // getRegistry returns an Optional; the server was started just above, so get is called
            // directly.
            Registry registry = server.getRegistry().get();
            RpcClient client = registry.get(RpcClient.class);
            ExecController exec = registry.get(ExecController.class);
            URI uri = URI.create("http://127.0.0.1:" + server.getBindPort());
            System.out.println("server at " + uri);

            // A null token is passed because greet does not require a session.
            Message greeting = await(exec, () -> client.send(uri, Greet.INSTANCE, new Message("Ada"), null));
            System.out.println("greeter/greet: " + greeting.text);

            Message answer = await(exec, () -> client.send(uri, WhoAmI.INSTANCE, new Message("hi"), new RpcSessionToken("token-of-ada")));
            System.out.println("greeter/whoami with a session: " + answer.text);

            try {
                // Same call as above but with no token; the catch prints the error's type, code
                // and message.
                await(exec, () -> client.send(uri, WhoAmI.INSTANCE, new Message("hi"), null));
            } catch (ErrorException e) {
                System.out.println("greeter/whoami without a session: " + e.error.getType() + " (" + e.error.code + "): " + e.getMessage());
            }
        } finally {
            // In finally so the server stops even when a call throws.
            server.stop();
        }
    }

    /**
     * Runs the call on an execution of the server's controller, as the client needs one, and waits
     * for its result.
     */
    private static <T> T await(ExecController exec, ratpack.func.Factory<Promise<T>> call) throws Exception {
        // Bridges from the Ratpack execution, where the promise settles, to the main thread that
        // waits.
        CompletableFuture<T> result = new CompletableFuture<>();
        // fork().start runs the factory inside a new execution. Both outcomes of the promise's
        // Result complete the future, so get cannot wait forever on an error.
        exec.fork().start(e -> call.create().result(r -> {
            if (r.isError()) {
                result.completeExceptionally(r.getThrowable());
            } else {
                result.complete(r.getValue());
            }
        }));
        try {
            return result.get();
        } catch (ExecutionException e) {
            // Unwraps the cause so main sees the original exception, for example the
            // ErrorException it catches.
            throw (Exception) e.getCause();
        }
    }

}
