/*
 * Checks that ProtocolFactory builds protocols for the broker channel and the build channel, for
 * each ProtocolVersion, that round-trip every message type they carry with a channel id written in
 * front of the message. assertRoundTrips writes a header from ChannelIdCodec for the same version
 * and then the message into one buffer. It reads both back in that order, so reading the header
 * must leave the buffer positioned at the message. The broker protocol is also expected to be the
 * same instance on every call for a version.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.support;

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
import com.torronix.enterprise.testdistribution.agent.obfuscated.worker.FileChunkMessage;
import com.torronix.enterprise.testdistribution.agent.obfuscated.worker.Message;
import com.torronix.enterprise.testdistribution.agent.obfuscated.worker.ReceiveOutputFileCommand;
import com.torronix.enterprise.testdistribution.agent.obfuscated.worker.WorkerMessage;
import com.torronix.enterprise.testdistribution.agent.obfuscated.worker.WorkerReadyMessage;
import com.torronix.enterprise.testdistribution.broker.protocol.model.AgentCapability;
import com.torronix.enterprise.testdistribution.broker.protocol.model.PoolId;

import java.nio.ByteBuffer;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

class ProtocolFactoryTest {

    /**
     * Two distinct hashes, so the status message carries a set of two elements.
     */
    private static final ContentHash JAR = ContentHash.of("sha256", "0123abcd");
    private static final ContentHash INPUT = ContentHash.of("sha256", "4567ef");

    @ParameterizedTest
    @EnumSource(ProtocolVersion.class)
    void everyBrokerChannelMessageRoundTripsWithItsChannelHeader(ProtocolVersion version) {
        // A mutable list, so the V2-only status message can be appended below.
        List<ProtocolMessage> messages = new ArrayList<>(List.of(
            RegisterAgentCommand.create("agent-1", "host-1", AgentCapability.parseAll("os=linux", "jdk=17"), PoolId.fromString("abcdefgh")),
            RegisterAgentCommand.create("agent-2", "host-2", Set.of(), null),
            AgentIdleMessage.create(),
            RequiredFilesStatusMessage.create(Set.of(JAR, INPUT), Set.of()),
            UpdateAuthTokenCommand.create("token"),
            StartWorkerCommand.create(JAR, JobDescriptor.create("root", SubscriptionId.of("sub-1")), ProtocolVersion.V1),
            StopWorkerCommand.create(),
            DownloadInputFileFromBrokerCommand.create(INPUT)
        ));
        // V1 registers no Instant; the broker channel always speaks V2.
        if (version == ProtocolVersion.V2) {
            // The 5 extra nanoseconds check that the sub-second part of the Instant survives.
            messages.add(AgentStatusMessage.create(Instant.ofEpochSecond(1_700_000_000L, 5), "running tests"));
        }
        assertRoundTrips(ProtocolFactory.forBroker(version), version, messages);
        // forBroker returns one shared instance per version rather than building a new protocol on
        // each call.
        assertSame(ProtocolFactory.forBroker(version), ProtocolFactory.forBroker(version));
    }

    @ParameterizedTest
    @EnumSource(ProtocolVersion.class)
    void everyBuildChannelMessageRoundTripsWithItsChannelHeader(ProtocolVersion version) {
        assertRoundTrips(ProtocolFactory.forBuild(version), version, List.of(
            WorkerReadyMessage.create(),
            WorkerMessage.create(Envelope.create(new byte[]{1, 2, 3, -1})),
            ReceiveOutputFileCommand.create("results/out.txt", true),
            FileChunkMessage.create(Envelope.create(new byte[0]), true)
        ));
    }

    private static <T> void assertRoundTrips(AgentProtocol<T> protocol, ProtocolVersion version, List<? extends T> messages) {
        ChannelIdCodec codec = ChannelIdCodec.forVersion(version);
        // 40000 does not fit a signed short, so it checks that ids are read as unsigned.
        for (AgentChannelId channel : List.of(ProtocolFactory.BROKER_CHANNEL, ProtocolFactory.BUILD_CHANNEL, AgentChannelId.of(40000))) {
            for (T message : messages) {
                // The header buffer is passed in, so the message is written right after it in one
                // frame.
                ByteBuffer frame = protocol.toBuffer(message, codec.toBuffer(channel));
                // Reading the id first moves the frame past the header, so fromBuffer then starts
                // at the message.
                assertEquals(channel, codec.read(frame));
                assertEquals(message, protocol.fromBuffer(frame));
            }
        }
        // The read id prints as ChannelId{40000}, not as a negative number.
        assertEquals("ChannelId{40000}", codec.read(codec.toBuffer(AgentChannelId.of(40000))).toString());
    }
}
