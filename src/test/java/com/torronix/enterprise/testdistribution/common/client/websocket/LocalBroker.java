/*
 * Two Jetty handlers run in order for every request: the first counts it and, while refusals
 * remain, writes the stored refusal and marks the request handled; otherwise the request falls
 * through to the WebSocket handler, whose creator records the Authorization header and makes a
 * fresh endpoint. The test thread sets refusals through refuse() while Jetty threads read them,
 * hence the atomics and volatile fields.
 */
package com.torronix.enterprise.testdistribution.common.client.websocket;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.AbstractHandler;
import org.eclipse.jetty.server.handler.HandlerList;
import org.eclipse.jetty.websocket.server.WebSocketHandler;
import org.eclipse.jetty.websocket.servlet.WebSocketServletFactory;

/**
 * A WebSocket server on 127.0.0.1 for tests: it refuses upgrades with a given response as often as
 * told, and otherwise accepts them with a fresh endpoint from the given supplier.
 */
public final class LocalBroker implements AutoCloseable {

    private final Server server = new Server();
    private final ServerConnector connector = new ServerConnector(server);
    /**
     * Counts every request the server sees, refused or accepted.
     */
    private final AtomicInteger upgradeRequests = new AtomicInteger();
    private final AtomicInteger refusals = new AtomicInteger();
    private final List<String> authorizations = new CopyOnWriteArrayList<>();
    private volatile int refusalStatus;
    private volatile String refusalContentType;
    private volatile String refusalBody;

    public LocalBroker(Supplier<Object> endpoints) throws Exception {
        connector.setHost("127.0.0.1");
        // Port 0 picks a free port; uri() reads back the one bound.
        connector.setPort(0);
        server.addConnector(connector);
        AbstractHandler refusingHandler = new AbstractHandler() {
            @Override
            public void handle(String target, Request baseRequest, HttpServletRequest request, HttpServletResponse response) throws IOException {
                upgradeRequests.incrementAndGet();
                // Returns the old count and lowers it, never below zero: after refuse(2, ...) the
                // first two requests see 2 and 1 and are refused, the third sees 0 and goes on.
                if (refusals.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
                    response.setStatus(refusalStatus);
                    response.setContentType(refusalContentType);
                    response.getOutputStream().write(refusalBody.getBytes(StandardCharsets.UTF_8));
                    // Marking it handled stops the HandlerList, so a refused request never reaches
                    // the WebSocket handler.
                    baseRequest.setHandled(true);
                }
            }
        };
        WebSocketHandler webSocketHandler = new WebSocketHandler() {
            @Override
            public void configure(WebSocketServletFactory factory) {
                factory.setCreator((request, response) -> {
                    // Only accepted upgrades get here, so refused ones are not recorded.
                    authorizations.add(request.getHeader(HeaderContributor.AUTHORIZATION));
                    return endpoints.get();
                });
            }
        };
        server.setHandler(new HandlerList(refusingHandler, webSocketHandler));
        server.start();
    }

    /**
     * Refuses the next {@code times} upgrade requests with this response.
     */
    public void refuse(int times, int status, String contentType, String body) {
        refusalStatus = status;
        refusalContentType = contentType;
        refusalBody = body;
        // The count is set last: a handler that reads a positive count then also sees the new
        // status, type and body.
        refusals.set(times);
    }

    public URI uri() {
        return URI.create("ws://127.0.0.1:" + connector.getLocalPort() + "/distribution-broker/agent");
    }

    public int upgradeRequests() {
        return upgradeRequests.get();
    }

    /**
     * The Authorization header of each accepted upgrade.
     */
    public List<String> authorizations() {
        // The live list, not a copy, so later upgrades show up in it.
        return authorizations;
    }

    @Override
    public void close() throws Exception {
        server.stop();
    }
}
