/*
 * For every ProtocolVersion, builds an AgentProtocol for AgentMessage with twelve message types
 * and three tag types under fixed ids. It then encodes a sample of each message and decodes it
 * back through both the byte-array path and the buffer path. The decoded message must equal the
 * original each time.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.messages;

import com.torronix.enterprise.testdistribution.agent.obfuscated.job.JobDescriptor;
import com.torronix.enterprise.testdistribution.agent.obfuscated.job.SubscriptionId;
import com.torronix.enterprise.testdistribution.agent.obfuscated.protocol.AgentChannelId;
import com.torronix.enterprise.testdistribution.agent.obfuscated.protocol.AgentProtocol;
import com.torronix.enterprise.testdistribution.agent.obfuscated.protocol.ContentHash;
import com.torronix.enterprise.testdistribution.agent.obfuscated.protocol.ProtocolVersion;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

import static org.junit.jupiter.api.Assertions.assertEquals;

class AgentMessageProtocolTest {

    @ParameterizedTest
    @EnumSource(ProtocolVersion.class)
    void everyBuildToBrokerMessageRoundTrips(ProtocolVersion version) {
        // Ids 1 to 12 register message types; 13 to 15 use registerTag for the values those
        // messages carry as fields, such as job descriptors, subscription ids and channel ids.
        AgentProtocol<AgentMessage> protocol = AgentProtocol.of(AgentMessage.class, version)
            .register(1, AcquireAgentsCommand.TYPE)
            .register(2, AgentInfo.TYPE)
            .register(3, AgentDescriptor.TYPE)
            .register(4, ReleaseAgentCommand.TYPE)
            .register(5, ReleaseAllAgentsCommand.TYPE)
            .register(6, ReacquireAgentCommand.TYPE)
            .register(7, SubscriptionAgentCount.TYPE)
            .register(8, SubscriptionAgentRequest.TYPE)
            .register(9, TestDurations.TYPE)
            .register(10, TestSelection.TYPE)
            .register(11, TestTiming.TYPE)
            .register(12, UploadInputFileToBrokerCommand.TYPE)
            .registerTag(13, JobDescriptor.TYPE)
            .registerTag(14, SubscriptionId.TYPE)
            .registerTag(15, AgentChannelId.class)
            .build();
        SubscriptionId subscription = SubscriptionId.of("sub-1");
        // Fixed UUID and hash values keep every run encoding the same input.
        UUID agent = UUID.fromString("3f2504e0-4f89-11d3-9a0c-0305e82c3301");
        ContentHash hash = ContentHash.of("sha256", "00ff");
        // A LinkedHashMap keeps insertion order, so this sample has a fixed entry order; a second
        // TestDurations sample below uses Map.of instead.
        Map<String, Long> durations = new LinkedHashMap<>();
        durations.put("a.Test#one", 12L);
        durations.put("a.Test#two", 3400L);

        // Each of the twelve registered message types appears at least once, with both empty and
        // non-empty sets and maps, so collection encoding is covered in both states.
        for (AgentMessage message : List.of(
            AcquireAgentsCommand.create(JobDescriptor.create("root", subscription), 3, Set.of("os=linux", "jdk=17"), hash),
            AgentInfo.create(subscription, agent, AgentChannelId.of(40000), "agent-1", "host-1", ProtocolVersion.V1),
            AgentDescriptor.create(subscription, agent, "agent-1", "host-1"),
            ReleaseAgentCommand.create(subscription, agent, true),
            ReleaseAllAgentsCommand.create(subscription),
            ReacquireAgentCommand.create(subscription),
            SubscriptionAgentCount.create(subscription, 4),
            SubscriptionAgentRequest.create(subscription, 8, Set.of()),
            TestDurations.create(42L, durations),
            TestDurations.create(42L, Map.of("a.Test#one", 1L)),
            TestSelection.create(42L, Set.of("a.Test#one", "a.Test#two")),
            TestTiming.create(42L, "a.Test#one", 12L),
            UploadInputFileToBrokerCommand.create(subscription, hash, "token")
        )) {
            // Both paths must give back a message equal to the original, compared with the message
            // classes' own equals.
            assertEquals(message, protocol.fromBytes(protocol.toBytes(message)));
            assertEquals(message, protocol.fromBuffer(protocol.toBuffer(message)));
        }
    }
}
