package com.torronix.enterprise.testdistribution.agent.obfuscated.messages;

import com.esotericsoftware.kryo.kryo5.serializers.TaggedFieldSerializer;
import com.torronix.enterprise.testdistribution.agent.obfuscated.job.SubscriptionId;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Objects;
import java.util.UUID;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;

import org.immutables.value.Generated;

@Generated(from = "AgentDisconnectedMessage", generator = "Immutables")
@ParametersAreNonnullByDefault
@SuppressFBWarnings
@Immutable
final class AgentDisconnectedMessage implements AgentDescriptor {
  @TaggedFieldSerializer.Tag(1)
  @com.esotericsoftware.kryo.serializers.TaggedFieldSerializer.Tag(value = 1, annexed = false)
  private final SubscriptionId subscriptionId;
  @TaggedFieldSerializer.Tag(2)
  @com.esotericsoftware.kryo.serializers.TaggedFieldSerializer.Tag(value = 2, annexed = false)
  private final UUID agentId;
  @TaggedFieldSerializer.Tag(3)
  @com.esotericsoftware.kryo.serializers.TaggedFieldSerializer.Tag(value = 3, annexed = false)
  private final String name;
  @TaggedFieldSerializer.Tag(4)
  @com.esotericsoftware.kryo.serializers.TaggedFieldSerializer.Tag(value = 4, annexed = false)
  private final String hostname;

  private AgentDisconnectedMessage() {
    this.subscriptionId = null;
    this.agentId = null;
    this.name = null;
    this.hostname = null;
  }

  private AgentDisconnectedMessage(
      SubscriptionId subscriptionId,
      UUID agentId,
      String name,
      String hostname) {
    this.subscriptionId = Objects.requireNonNull(subscriptionId, "subscriptionId");
    this.agentId = Objects.requireNonNull(agentId, "agentId");
    this.name = Objects.requireNonNull(name, "name");
    this.hostname = Objects.requireNonNull(hostname, "hostname");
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
  public String getName() {
    return name;
  }

  @Override
  public String getHostname() {
    return hostname;
  }

  /**
   * This instance is equal to all instances of {@code AgentDisconnectedMessage} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof AgentDisconnectedMessage
        && equalTo(0, (AgentDisconnectedMessage) another);
  }

  private boolean equalTo(int synthetic, AgentDisconnectedMessage another) {
    return subscriptionId.equals(another.subscriptionId)
        && agentId.equals(another.agentId)
        && name.equals(another.name)
        && hostname.equals(another.hostname);
  }

  /**
   * Computes a hash code from attributes: {@code subscriptionId}, {@code agentId}, {@code name}, {@code hostname}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + subscriptionId.hashCode();
    h += (h << 5) + agentId.hashCode();
    h += (h << 5) + name.hashCode();
    h += (h << 5) + hostname.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code AgentDisconnectedMessage} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "AgentDisconnectedMessage{"
        + "subscriptionId=" + subscriptionId
        + ", agentId=" + agentId
        + ", name=" + name
        + ", hostname=" + hostname
        + "}";
  }

  /**
   * Constructs a new immutable instance from the given attribute values.
   * @return An immutable AgentDescriptor instance
   */
  public static AgentDescriptor of(
      SubscriptionId subscriptionId,
      UUID agentId,
      String name,
      String hostname) {
    return new AgentDisconnectedMessage(subscriptionId, agentId, name, hostname);
  }
}
