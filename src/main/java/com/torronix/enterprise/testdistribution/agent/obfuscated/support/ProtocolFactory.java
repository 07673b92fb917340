/*
 * Builds and caches one broker-channel protocol and one build-channel protocol for each protocol
 * version. forBroker and forBuild look the version up in a concurrent map. On first use they build
 * the protocol from a fixed list of numbered registrations, and later calls for that version
 * return the same instance. The two channels use separate root message types and separate
 * numbering, so tag 1 means different types on each.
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
import com.torronix.enterprise.testdistribution.agent.obfuscated.protocol.ProtocolVersion;
import com.torronix.enterprise.testdistribution.agent.obfuscated.worker.FileChunkMessage;
import com.torronix.enterprise.testdistribution.agent.obfuscated.worker.Message;
import com.torronix.enterprise.testdistribution.agent.obfuscated.worker.ReceiveOutputFileCommand;
import com.torronix.enterprise.testdistribution.agent.obfuscated.worker.WorkerMessage;
import com.torronix.enterprise.testdistribution.agent.obfuscated.worker.WorkerReadyMessage;
import com.torronix.enterprise.testdistribution.broker.protocol.model.AgentCapability;
import com.torronix.enterprise.testdistribution.broker.protocol.model.PoolId;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The channels the agent speaks on and their message protocols. The tags are part of the wire
 * format, so they must never be changed or reused. Each protocol owns a pool of Kryo instances,
 * so one instance per version is kept and shared.
 */
public final class ProtocolFactory {

    public static final AgentChannelId BROKER_CHANNEL = AgentChannelId.of(1);
    public static final AgentChannelId BUILD_CHANNEL = AgentChannelId.of(2);

    /**
     * ConcurrentHashMap.computeIfAbsent runs the builder atomically, at most once per version,
     * even when calls race.
     */
    private static final Map<ProtocolVersion, AgentProtocol<ProtocolMessage>> BROKER_PROTOCOLS = new ConcurrentHashMap<>();
    private static final Map<ProtocolVersion, AgentProtocol<Message>> BUILD_PROTOCOLS = new ConcurrentHashMap<>();

    private ProtocolFactory() {
    }

    public static AgentProtocol<ProtocolMessage> forBroker(ProtocolVersion protocolVersion) {
        // register numbers the broker's message types, while registerTag numbers the value types
        // those messages carry. V2Protocol maps a tagged registration to Kryo id 120 plus its tag,
        // so a tag of 12 becomes id 132.
        return BROKER_PROTOCOLS.computeIfAbsent(protocolVersion, version -> AgentProtocol.of(ProtocolMessage.class, version)
            .register(1, RegisterAgentCommand.TYPE)
            .register(2, AgentStatusMessage.TYPE)
            .register(3, AgentIdleMessage.TYPE)
            .register(4, RequiredFilesStatusMessage.TYPE)
            .register(5, UpdateAuthTokenCommand.TYPE)
            .register(6, StartWorkerCommand.TYPE)
            .register(7, StopWorkerCommand.TYPE)
            .register(8, DownloadInputFileFromBrokerCommand.TYPE)
            .registerTag(9, JobDescriptor.TYPE)
            .registerTag(10, SubscriptionId.TYPE)
            .registerTag(11, AgentCapability.TYPE)
            .registerTag(12, PoolId.TYPE)
            .build());
    }

    public static AgentProtocol<Message> forBuild(ProtocolVersion protocolVersion) {
        // Tags start again at 1 because this is a separate protocol instance with its own Kryo
        // registrations, never mixed with the broker's.
        return BUILD_PROTOCOLS.computeIfAbsent(protocolVersion, version -> AgentProtocol.of(Message.class, version)
            .register(1, WorkerReadyMessage.TYPE)
            .register(2, WorkerMessage.TYPE)
            .register(3, ReceiveOutputFileCommand.TYPE)
            .register(4, FileChunkMessage.TYPE)
            .build());
    }
}
