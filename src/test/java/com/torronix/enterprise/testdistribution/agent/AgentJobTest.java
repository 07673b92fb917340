/*
 * Runs the whole agent against an in-process StandInServer that hands out one job covering two
 * text files, and checks the line and word counts that the job writes for each file. runAgent
 * blocks, so it runs on its own thread with a scheduler and a ShutdownController. The test waits
 * on the server's allJobsFinished future, reads the results, then calls shutdown and waits for
 * runAgent to return.
 */
package com.torronix.enterprise.testdistribution.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.torronix.enterprise.testdistribution.agent.obfuscated.cli.CliArguments;
import com.torronix.enterprise.testdistribution.agent.obfuscated.session.ShutdownController;
import com.torronix.enterprise.testdistribution.stub.StandInServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AgentJobTest {

    @Test
    void runsAJobOfTheStandInServerAndReportsIdle(@TempDir Path dir) throws Exception {
        Path first = Files.writeString(dir.resolve("first.txt"), "the quick brown fox\njumps over\nthe lazy dog\n");
        Path second = Files.writeString(dir.resolve("second.txt"), "hello world\n");
        Path results = dir.resolve("results");
        ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
        ExecutorService agentThread = Executors.newSingleThreadExecutor();
        ShutdownController shutdownController = new ShutdownController();
        try (StandInServer server = new StandInServer("secret", "1.0", Duration.ofMinutes(10), 1, results, List.of(first, second)).start()) {
            // The API key matches the "secret" given to the server, and the cache goes under the
            // temp directory.
            CliArguments cliArgs = CliArguments.parse(new String[]{"--server", server.uri().toString(), "--api-key", "secret",
                "--cache-dir", dir.resolve("cache").toString()}, System.err).orElseThrow();
            Future<?> run = agentThread.submit(() -> {
                // Returning null makes this a Callable, so an exception from runAgent is rethrown
                // by run.get.
                DistributionAgentMain.runAgent(cliArgs, scheduler, shutdownController);
                return null;
            });

            // Bounded waits make a stuck agent fail the test instead of hanging it.
            server.allJobsFinished().get(60, TimeUnit.SECONDS);
            assertEquals("lines 3\nwords 9\n", Files.readString(results.resolve("job-1/first.txt.counts")));
            assertEquals("lines 1\nwords 2\n", Files.readString(results.resolve("job-1/second.txt.counts")));

            // runAgent only returns after this shutdown; without it run.get would time out.
            shutdownController.shutdown("test finished");
            run.get(30, TimeUnit.SECONDS);
        } finally {
            // shutdownNow interrupts whatever is still running if an assertion failed before
            // shutdown.
            agentThread.shutdownNow();
            scheduler.shutdownNow();
        }
    }
}
