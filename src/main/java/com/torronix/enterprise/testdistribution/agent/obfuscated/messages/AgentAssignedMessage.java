package com.torronix.enterprise.testdistribution.agent.obfuscated.messages;

import com.esotericsoftware.kryo.kryo5.serializers.TaggedFieldSerializer;
import com.torronix.enterprise.testdistribution.agent.obfuscated.protocol.AgentChannelId;
import com.torronix.enterprise.testdistribution.agent.obfuscated.protocol.ProtocolVersion;
import com.torronix.enterprise.testdistribution.agent.obfuscated.job.SubscriptionId;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Objects;
import java.util.UUID;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;

import org.immutables.value.Generated;

@Generated(from = "AgentAssignedMessage", generator = "Immutables")
@ParametersAreNonnullByDefault
@SuppressFBWarnings
@Immutable
final class AgentAssignedMessage implements AgentInfo {
  @TaggedFieldSerializer.Tag(1)
  @com.esotericsoftware.kryo.serializers.TaggedFieldSerializer.Tag(value = 1, annexed = false)
  private final SubscriptionId subscriptionId;
  @TaggedFieldSerializer.Tag(2)
  @com.esotericsoftware.kryo.serializers.TaggedFieldSerializer.Tag(value = 2, annexed = false)
  private final UUID agentId;
  @TaggedFieldSerializer.Tag(3)
  @com.esotericsoftware.kryo.serializers.TaggedFieldSerializer.Tag(value = 3, annexed = false)
  private final AgentChannelId agentChannelId;
  @TaggedFieldSerializer.Tag(4)
  @com.esotericsoftware.kryo.serializers.TaggedFieldSerializer.Tag(value = 4, annexed = false)
  private final String name;
  @TaggedFieldSerializer.Tag(5)
  @com.esotericsoftware.kryo.serializers.TaggedFieldSerializer.Tag(value = 5, annexed = false)
  private final String hostname;
  @TaggedFieldSerializer.Tag(6)
  @com.esotericsoftware.kryo.serializers.TaggedFieldSerializer.Tag(value = 6, annexed = true)
  private final ProtocolVersion protocolVersion;

  private AgentAssignedMessage() {
    this.subscriptionId = null;
    this.agentId = null;
    this.agentChannelId = null;
    this.name = null;
    this.hostname = null;
    this.protocolVersion = null;
  }

  private AgentAssignedMessage(
      SubscriptionId subscriptionId,
      UUID agentId,
      AgentChannelId agentChannelId,
      String name,
      String hostname,
      ProtocolVersion protocolVersion) {
    this.subscriptionId = Objects.requireNonNull(subscriptionId, "subscriptionId");
    this.agentId = Objects.requireNonNull(agentId, "agentId");
    this.agentChannelId = Objects.requireNonNull(agentChannelId, "agentChannelId");
    this.name = Objects.requireNonNull(name, "name");
    this.hostname = Objects.requireNonNull(hostname, "hostname");
    this.protocolVersion = Objects.requireNonNull(protocolVersion, "protocolVersion");
  }

  @Override
  public SubscriptionId getSubscriptionId() {
    return subscriptionId;
  }

  @Override
  public UUID getAgentId() {
    return agentId;
  }

  @Override
  public AgentChannelId getAgentChannelId() {
    return agentChannelId;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String getHostname() {
    return hostname;
  }

  @Override
  public ProtocolVersion getProtocolVersion() {
    return protocolVersion;
  }

  /**
   * This instance is equal to all instances of {@code AgentAssignedMessage} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof AgentAssignedMessage
        && equalTo(0, (AgentAssignedMessage) another);
  }

  private boolean equalTo(int synthetic, AgentAssignedMessage another) {
    return subscriptionId.equals(another.subscriptionId)
        && agentId.equals(another.agentId)
        && agentChannelId.equals(another.agentChannelId)
        && name.equals(another.name)
        && hostname.equals(another.hostname)
        && protocolVersion.equals(another.protocolVersion);
  }

  /**
   * Computes a hash code from attributes: {@code subscriptionId}, {@code agentId}, {@code agentChannelId}, {@code name}, {@code hostname}, {@code protocolVersion}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + subscriptionId.hashCode();
    h += (h << 5) + agentId.hashCode();
    h += (h << 5) + agentChannelId.hashCode();
    h += (h << 5) + name.hashCode();
    h += (h << 5) + hostname.hashCode();
    h += (h << 5) + protocolVersion.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code AgentAssignedMessage} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "AgentAssignedMessage{"
        + "subscriptionId=" + subscriptionId
        + ", agentId=" + agentId
        + ", agentChannelId=" + agentChannelId
        + ", name=" + name
        + ", hostname=" + hostname
        + ", protocolVersion=" + protocolVersion
        + "}";
  }

  /**
   * Constructs a new immutable instance from the given attribute values.
   * @return An immutable AgentInfo instance
   */
  public static AgentInfo of(
      SubscriptionId subscriptionId,
      UUID agentId,
      AgentChannelId agentChannelId,
      String name,
      String hostname,
      ProtocolVersion protocolVersion) {
    return new AgentAssignedMessage(subscriptionId, agentId, agentChannelId, name, hostname, protocolVersion);
  }
}
