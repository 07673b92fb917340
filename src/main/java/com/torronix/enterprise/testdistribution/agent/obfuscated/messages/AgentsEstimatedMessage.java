package com.torronix.enterprise.testdistribution.agent.obfuscated.messages;

import com.esotericsoftware.kryo.kryo5.serializers.TaggedFieldSerializer;
import com.torronix.enterprise.testdistribution.agent.obfuscated.job.SubscriptionId;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;

import org.immutables.value.Generated;

@Generated(from = "AgentsEstimatedMessage", generator = "Immutables")
@ParametersAreNonnullByDefault
@SuppressFBWarnings
@Immutable
final class AgentsEstimatedMessage implements SubscriptionAgentCount {
  @TaggedFieldSerializer.Tag(1)
  @com.esotericsoftware.kryo.serializers.TaggedFieldSerializer.Tag(value = 1, annexed = false)
  private final SubscriptionId subscriptionId;
  @TaggedFieldSerializer.Tag(2)
  @com.esotericsoftware.kryo.serializers.TaggedFieldSerializer.Tag(value = 2, annexed = false)
  private final int numAgents;

  private AgentsEstimatedMessage() {
    this.subscriptionId = null;
    this.numAgents = 0;
  }

  private AgentsEstimatedMessage(
      SubscriptionId subscriptionId,
      int numAgents) {
    this.subscriptionId = Objects.requireNonNull(subscriptionId, "subscriptionId");
    this.numAgents = numAgents;
  }

  @Override
  public SubscriptionId getSubscriptionId() {
    return subscriptionId;
  }

  @Override
  public int getNumAgents() {
    return numAgents;
  }

  /**
   * This instance is equal to all instances of {@code AgentsEstimatedMessage} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof AgentsEstimatedMessage
        && equalTo(0, (AgentsEstimatedMessage) another);
  }

  private boolean equalTo(int synthetic, AgentsEstimatedMessage another) {
    return subscriptionId.equals(another.subscriptionId)
        && numAgents == another.numAgents;
  }

  /**
   * Computes a hash code from attributes: {@code subscriptionId}, {@code numAgents}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + subscriptionId.hashCode();
    h += (h << 5) + numAgents;
    return h;
  }

  /**
   * Prints the immutable value {@code AgentsEstimatedMessage} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "AgentsEstimatedMessage{"
        + "subscriptionId=" + subscriptionId
        + ", numAgents=" + numAgents
        + "}";
  }

  /**
   * Constructs a new immutable instance from the given attribute values.
   * @return An immutable SubscriptionAgentCount instance
   */
  public static SubscriptionAgentCount of(SubscriptionId subscriptionId, int numAgents) {
    return new AgentsEstimatedMessage(subscriptionId, numAgents);
  }
}
