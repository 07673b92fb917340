package com.torronix.enterprise.testdistribution.stub;

import com.torronix.enterprise.testdistribution.agent.protocol.FileRequest;
import com.torronix.enterprise.testdistribution.agent.protocol.Worker;
import com.torronix.enterprise.testdistribution.agent.protocol.WorkerContext;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

/**
 * A stand-in for the worker a build ships to agents in its worker jar; it is not part of the agent.
 * {@link StandInServer} packs this class into the worker jar it serves.
 * <p>
 * Each payload the build sends names one text file: {@code <namespace>/<value> <name>}. The worker
 * fetches that file by its content hash through {@code requestFiles}, counts its lines and words,
 * writes the counts to {@code <name>.counts}, sends that file back, then a one-line message with
 * the counts. Work runs on the worker's own thread: a missing file only arrives after the broker's
 * next message, which the thread that calls {@link #handle} delivers.
 */
public class StandInWorker implements Worker {

    private final AtomicInteger counted = new AtomicInteger();
    private WorkerContext context;
    private ExecutorService executor;
    private Path workDir;
    private volatile String shutdownReason;

    public StandInWorker() {
    }

    @Override
    public void start(WorkerContext context) throws IOException {
        this.context = context;
        this.workDir = Files.createTempDirectory("stand-in-worker");
        this.executor = Executors.newSingleThreadExecutor();
    }

    @Override
    public void handle(byte[] message) {
        String[] item = new String(message, StandardCharsets.UTF_8).split(" ", 2);
        executor.execute(() -> count(item[0], item[1]));
    }

    private void count(String hash, String name) {
        byte[] reply;
        try {
            if (shutdownReason != null) {
                reply = ("skipped " + name + ": " + shutdownReason).getBytes(StandardCharsets.UTF_8);
            } else {
                context.getProgressListener().onWorkerProgress(() -> "Counting " + name);
                String[] namespaceAndValue = hash.split("/", 2);
                Path input = workDir.resolve("input").resolve(name);
                context.getBuildCommunicator()
                    .requestFiles(List.of(FileRequest.create(namespaceAndValue[0], namespaceAndValue[1], false, input)))
                    .get();
                List<String> lines = Files.readAllLines(input, StandardCharsets.UTF_8);
                long words = lines.stream().flatMap(line -> Arrays.stream(line.trim().split("\\s+"))).filter(word -> !word.isEmpty()).count();
                Path result = workDir.resolve(name + ".counts");
                Files.writeString(result, "lines " + lines.size() + "\nwords " + words + "\n");
                context.getBuildCommunicator().sendFile(result, name + ".counts");
                int done = counted.incrementAndGet();
                context.getProgressListener().onWorkerProgress(() -> "Counted " + done + " work item(s), the last " + name);
                reply = (name + ": " + lines.size() + " lines, " + words + " words").getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            reply = ("failed " + name + ": " + e).getBytes(StandardCharsets.UTF_8);
        }
        context.getBuildCommunicator().sendMessage(reply);
    }

    /**
     * Items that arrive or wait after this are answered as skipped, so the build gets an answer for
     * every item and can end the job.
     */
    @Override
    public void initiateShutdown(String reason) {
        shutdownReason = reason;
    }

    @Override
    public void stop() {
        executor.shutdownNow();
        try {
            executor.awaitTermination(10, TimeUnit.SECONDS);
            try (Stream<Path> paths = Files.walk(workDir)) {
                for (Path path : paths.sorted(Comparator.reverseOrder()).toArray(Path[]::new)) {
                    Files.delete(path);
                }
            }
        } catch (IOException e) {
            System.err.println("Stand-in worker could not delete " + workDir + ": " + e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
