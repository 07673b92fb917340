/*
 * Checks that RpcErrorHandler, given a clock the test controls, answers a failing request with a
 * generic 500 JSON body and logs a session's failure at most once per interval. A throwaway
 * EmbeddedApp fails every request under a session named by its path, and a Log4j appender captures
 * what the handler logs.
 */
package com.torronix.enterprise.app.rpc.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.torronix.enterprise.testdistribution.agent.obfuscated.rpc.RpcSessionToken;

import java.net.InetAddress;
import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;
import org.junit.jupiter.api.Test;

import ratpack.http.client.ReceivedResponse;
import ratpack.test.embed.EmbeddedApp;
import ratpack.test.http.TestHttpClient;

class RpcErrorHandlerTest {

    /**
     * Volatile because the server thread reads the time through the clock while the test thread
     * moves it forward.
     */
    private volatile Instant now = Instant.EPOCH;

    /**
     * A clock that returns whatever `now` holds, so the test moves time by assigning the field
     * instead of sleeping; changing the zone has no effect.
     */
    private final Clock clock = new Clock() {
        @Override
        public ZoneId getZone() {
            return ZoneOffset.UTC;
        }

        @Override
        public Clock withZone(ZoneId zone) {
            return this;
        }

        @Override
        public Instant instant() {
            return now;
        }
    };

    @Test
    void logsAtMostOncePerIntervalForOneSessionAndHidesInternalErrors() throws Exception {
        // CopyOnWriteArrayList because the appender is called on the server thread while the test
        // reads the list afterwards.
        List<String> logged = new CopyOnWriteArrayList<>();
        AbstractAppender appender = new AbstractAppender("capture", null, null, true, Property.EMPTY_ARRAY) {
            @Override
            public void append(LogEvent event) {
                // Keeps only the message of the attached exception, which says which request path
                // failed.
                logged.add(event.getThrown().getMessage());
            }
        };
        appender.start();
        // The cast to the core Logger is what gives access to addAppender, which the API logger
        // does not offer.
        Logger logger = (Logger) LogManager.getLogger(RpcErrorHandler.class);
        logger.addAppender(appender);

        RpcErrorHandler errorHandler = new RpcErrorHandler(clock, ImmutableRpcServerConfig.defaultInstance());
        // Fails every request, under the session named by its path.
        try (EmbeddedApp app = EmbeddedApp.of(s -> s
            .serverConfig(c -> c.port(0).address(InetAddress.getLoopbackAddress()))
            .handlers(chain -> chain
                .register(r -> r.add(errorHandler))
                .all(ctx -> {
                    ctx.getRequest().add(new RpcSessionToken(ctx.getRequest().getPath()));
                    throw new IllegalStateException("failed for " + ctx.getRequest().getPath());
                })))) {
            TestHttpClient http = app.getHttpClient();

            ReceivedResponse response = http.get("a");
            assertEquals(500, response.getStatusCode());
            // The body carries a generic message, not "failed for a", so the exception text does
            // not reach the caller.
            assertEquals("{\"code\":3,\"message\":\"an internal server error occurred\"}", response.getBody().getText());

            // Trace: a at 0 is logged; a at 3 minutes is suppressed; b at 3 minutes is logged
            // because it is a different session; a at 6 minutes is logged again. This holds only
            // if the default interval is between three and six minutes.
            now = now.plus(Duration.ofMinutes(3));
            http.get("a");
            http.get("b");
            now = now.plus(Duration.ofMinutes(3));
            http.get("a");
        } finally {
            // Removed in finally so later tests do not feed this list.
            logger.removeAppender(appender);
        }

        assertEquals(List.of("failed for a", "failed for b", "failed for a"), logged);
    }

}
