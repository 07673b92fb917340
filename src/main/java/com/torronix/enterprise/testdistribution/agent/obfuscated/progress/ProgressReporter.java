/*
 * Periodically sends the latest recorded progress over a broker channel as an agent status
 * message. start stores the channel and schedules reportLatest on the given scheduler. Each run
 * takes and clears the recorder's slot, so a message replaced before the next run is never sent
 * and a run with nothing new sends nothing. Message suppliers are evaluated here, on the scheduler
 * thread.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.progress;

import com.torronix.enterprise.testdistribution.agent.obfuscated.messages2.AgentStatusMessage;
import com.torronix.enterprise.testdistribution.agent.obfuscated.messages2.ProtocolMessage;
import com.torronix.enterprise.testdistribution.common.client.websocket.WebSocketChannel;
import com.torronix.nullability.Nullable;

import java.time.Duration;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProgressReporter {

    private static final Logger LOG = LoggerFactory.getLogger(ProgressReporter.class);

    private final LatestProgressRecorder recorder;
    private final ScheduledExecutorService scheduler;
    private final Duration initialDelay;
    private final Duration period;

    @Nullable
    private WebSocketChannel<ProtocolMessage> channel;

    public ProgressReporter(
            LatestProgressRecorder progressRecorder,
            ScheduledExecutorService scheduler,
            Duration initialDelay,
            Duration period
    ) {
        this.recorder = progressRecorder;
        this.scheduler = scheduler;
        this.initialDelay = initialDelay;
        this.period = period;
    }

    public void start(WebSocketChannel<ProtocolMessage> brokerChannel) {
        this.channel = brokerChannel;
        // Durations are truncated to milliseconds. With a 1 s delay and a 5 s period, runs happen
        // about 1 s, 6 s and 11 s after start. A period of zero or less makes scheduleAtFixedRate
        // throw IllegalArgumentException.
        this.scheduler.scheduleAtFixedRate(this::reportLatest, initialDelay.toMillis(), period.toMillis(), TimeUnit.MILLISECONDS);
    }

    private void reportLatest() {
        // An exception escaping a scheduleAtFixedRate task suppresses all its later runs, so
        // without this catch one failed send would end reporting.
        try {
            Optional<ProgressMessage> progress = recorder.takeLatest();
            progress.ifPresent(this::sendProgress);
        } catch (Exception e) {
            LOG.error("Failed to report progress", e);
        }
    }

    private void sendProgress(ProgressMessage progress) {
        AgentStatusMessage statusMessage = AgentStatusMessage.create(
                progress.instant(),
                progress.message().get()
        );
        // start sets channel before scheduling this task, so it is non-null here.
        Objects.requireNonNull(channel).send(statusMessage);
    }
}
