/*
 * Exercises agent registration against one StandInServer and one Jetty client, both shared by
 * every test and built once in start(). registrar() nests a DefaultRegistrar, whose RPC client and
 * compatibility checker both use that client's HttpClient, inside a RetryingRegistrar. The other
 * tests give RegistrationManager lambda registrars that count their calls, so each assertion can
 * name the call that produced a token. Short refresh intervals make renewals happen inside the
 * tests' waits.
 */
package com.torronix.enterprise.testdistribution.agent.registration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torronix.enterprise.testdistribution.agent.obfuscated.cache.LocalFileCacheConfig;
import com.torronix.enterprise.testdistribution.agent.obfuscated.config.AgentConfig;
import com.torronix.enterprise.testdistribution.agent.obfuscated.config.ReporterConfig;
import com.torronix.enterprise.testdistribution.agent.obfuscated.error.TransientException;
import com.torronix.enterprise.testdistribution.agent.obfuscated.rpcclient.RpcClient;
import com.torronix.enterprise.testdistribution.agent.obfuscated.version.Version;
import com.torronix.enterprise.testdistribution.broker.protocol.model.AgentCapability;
import com.torronix.enterprise.testdistribution.broker.protocol.model.PoolId;
import com.torronix.enterprise.testdistribution.buildenv.DefaultBuildEnvironment;
import com.torronix.enterprise.testdistribution.common.client.websocket.WebSocketClients;
import com.torronix.enterprise.testdistribution.stub.StandInServer;

import java.net.URI;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.jetty.websocket.client.WebSocketClient;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Registration as the agent joins it: RetryingRegistrar, DefaultRegistrar, HttpCompatibilityChecker and
 * JettyRpcClient against the stand-in server.
 */
class RegistrationTest {

    private static final Set<AgentCapability> CAPABILITIES = AgentCapability.parseAll("os=linux", "jdk=17");

    private static StandInServer server;
    private static WebSocketClient client;

    @BeforeAll
    static void start() throws Exception {
        // API key "secret", minimum agent version 2.0 and a 300 ms refresh interval; the rejection
        // test registers as 1.9.9 to fall below that minimum, and the renewal test relies on the
        // short interval to see a second token.
        server = new StandInServer("secret", "2.0", Duration.ofMillis(300)).start();
        client = WebSocketClients.create(false);
    }

    @AfterAll
    static void stop() throws Exception {
        client.stop();
        server.close();
    }

    /**
     * Builds a new chain per call, so the agentVersion given here is what the compatibility
     * checker reports for just this registration.
     */
    private static Registrar registrar(String agentVersion) {
        DefaultRegistrar registrar = new DefaultRegistrar(RpcClient.create(client.getHttpClient()),
            new HttpCompatibilityChecker(client.getHttpClient(), Version.parse(agentVersion)));
        return new RetryingRegistrar(registrar, () -> false);
    }

    @Test
    void registersWithTheRightKeyAndRejectsAWrongKeyOrAnOldAgent() throws Exception {
        AgentRegistration registration = registrar("2.0.0").register(server.uri(), "secret", CAPABILITIES, PoolId.fromString("abcdefgh"));
        // The server builds the broker URI from the host and port the request reached, so it is
        // server.uri() with the scheme switched to ws.
        assertEquals(URI.create("ws://127.0.0.1:" + server.uri().getPort()), registration.getDistributionBrokerUri());
        // The server's configured 300 ms, passed through unchanged.
        assertEquals(Duration.ofMillis(300), registration.getRefreshInterval());

        // A null pool id is accepted here and in the version check below.
        RegistrationRejectedException wrongKey = assertThrows(RegistrationRejectedException.class,
            () -> registrar("2.0.0").register(server.uri(), "wrong", CAPABILITIES, null));
        assertEquals("Invalid API key", wrongKey.getMessage());

        RegistrationRejectedException tooOld = assertThrows(RegistrationRejectedException.class,
            () -> registrar("1.9.9").register(server.uri(), "secret", CAPABILITIES, null));
        // Only the suffix is checked because the exception message puts a prefix ahead of the
        // server's reason; the supplier prints the actual message if the check fails.
        assertTrue(tooOld.getMessage().endsWith(": agent version 1.9.9 is older than the minimum supported version 2.0"), tooOld::getMessage);
    }

    @Test
    void retriesTransientFailures() {
        AtomicInteger attempts = new AtomicInteger();
        AgentRegistration expected = AgentRegistration.create(URI.create("ws://broker"), "token", Duration.ofMinutes(1));
        Registrar flaky = (uri, apiKey, capabilities, poolId) -> {
            if (attempts.incrementAndGet() <= 2) {
                throw new TransientException("unavailable", null);
            }
            return expected;
        };

        assertEquals(expected, new RetryingRegistrar(flaky, () -> false).register(server.uri(), "secret", CAPABILITIES, null));
        // Exactly three calls: both transient failures were retried, and nothing was called after
        // the first success.
        assertEquals(3, attempts.get());
    }

    @Test
    void renewsTheRegistrationAndHandsTheNewTokenToListeners(@TempDir Path cacheDir) throws Exception {
        // Listener callbacks may come from another thread than the test's, so tokens go through a
        // blocking queue the test can poll with a timeout.
        BlockingQueue<String> tokens = new LinkedBlockingQueue<>();
        try (RegistrationManager manager = new RegistrationManager(registrar("2.0.0"), config(cacheDir))) {
            // Added before the first getRegistration, so the listener also hears of the initial
            // token, which the first poll expects.
            manager.addListener(new RegistrationListener() {
                @Override
                public void onTokenRenewed(String token) {
                    tokens.add(token);
                }

                @Override
                public void onTokenRenewalFailed(Exception failure) {
                }
            });
            String first = manager.getRegistration().getToken();
            assertEquals(first, tokens.poll(10, TimeUnit.SECONDS));
            // Each server registration issues a new random UUID, so a renewal after the 300 ms
            // interval must bring a token different from the first.
            String renewed = tokens.poll(10, TimeUnit.SECONDS);
            assertNotEquals(first, renewed);
        }
    }

    @Test
    void registersAgainAfterAFailedFirstAttemptAndAfterAFailedRenewalHasExpired(@TempDir Path cacheDir) throws Exception {
        // The first attempt and the scheduled renewal (the third) fail.
        AtomicInteger attempts = new AtomicInteger();
        // Calls 1 and 3 fail and the others return token-<call>, so token-2 and token-4 name the
        // second and fourth calls; the 200 ms interval schedules the renewal that becomes call 3.
        Registrar registrar = (uri, apiKey, capabilities, poolId) -> {
            int attempt = attempts.incrementAndGet();
            if (attempt == 1 || attempt == 3) {
                throw new IllegalStateException("attempt " + attempt + " failed");
            }
            return AgentRegistration.create(URI.create("ws://broker"), "token-" + attempt, Duration.ofMillis(200));
        };
        // Two failures are awaited and only calls 1 and 3 throw, so both the failed first
        // registration and the failed renewal must reach onTokenRenewalFailed.
        CountDownLatch renewalFailed = new CountDownLatch(2);
        try (RegistrationManager manager = new RegistrationManager(registrar, config(cacheDir))) {
            manager.addListener(new RegistrationListener() {
                @Override
                public void onTokenRenewed(String token) {
                }

                @Override
                public void onTokenRenewalFailed(Exception failure) {
                    renewalFailed.countDown();
                }
            });
            // The first call's failure reaches the caller but is not kept: the next call asks the
            // registrar again and gets token-2.
            assertThrows(RuntimeException.class, manager::getRegistration);
            assertEquals("token-2", manager.getRegistration().getToken());

            assertTrue(renewalFailed.await(10, TimeUnit.SECONDS));
            Thread.sleep(100);
            // Expecting token-4 shows the manager called the registrar a fourth time instead of
            // handing out token-2 after its renewal failed.
            assertEquals("token-4", manager.getRegistration().getToken());
        }
    }

    @Test
    void aCallerArrivingDuringTheFirstRegistrationWaitsForIt(@TempDir Path cacheDir) throws Exception {
        CountDownLatch registering = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        Registrar slow = (uri, apiKey, capabilities, poolId) -> {
            registering.countDown();
            release.await();
            return AgentRegistration.create(URI.create("ws://broker"), "token", Duration.ofMinutes(1));
        };
        ExecutorService callers = Executors.newFixedThreadPool(2);
        try (RegistrationManager manager = new RegistrationManager(slow, config(cacheDir))) {
            Future<AgentRegistration> first = callers.submit(manager::getRegistration);
            // Ensures the second call arrives while the first is inside the registrar, not before
            // it starts.
            assertTrue(registering.await(10, TimeUnit.SECONDS));
            Future<AgentRegistration> second = callers.submit(manager::getRegistration);
            // The second caller must still be blocked after 200 ms: it waits on the running
            // registration instead of returning or failing early.
            assertThrows(TimeoutException.class, () -> second.get(200, TimeUnit.MILLISECONDS));

            release.countDown();
            assertEquals("token", first.get(10, TimeUnit.SECONDS).getToken());
            assertEquals("token", second.get(10, TimeUnit.SECONDS).getToken());
        } finally {
            // Interrupts a caller still blocked in release.await() if an assertion failed before
            // the release.
            callers.shutdownNow();
        }
    }

    private static AgentConfig config(Path cacheDir) {
        // Agent version 2.0.0 passes the server's 2.0 minimum and the key matches the server's;
        // each test gets its own cache directory from @TempDir.
        return AgentConfig.create(Version.parse("2.0.0"), null, CAPABILITIES, server.uri(), "secret", null,
            LocalFileCacheConfig.of(cacheDir, true, Duration.ofDays(1), Duration.ofDays(7)), ReporterConfig.defaults(),
            DefaultBuildEnvironment.current());
    }
}
