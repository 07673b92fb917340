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

@Generated(from = "ReleaseAgentCommand", generator = "Immutables")
@ParametersAreNonnullByDefault
@SuppressFBWarnings
@Immutable
final class ReleaseAgentCommandImpl implements ReleaseAgentCommand {
  @TaggedFieldSerializer.Tag(1)
  @com.esotericsoftware.kryo.serializers.TaggedFieldSerializer.Tag(value = 1, annexed = false)
  private final SubscriptionId subscriptionId;
  @TaggedFieldSerializer.Tag(2)
  @com.esotericsoftware.kryo.serializers.TaggedFieldSerializer.Tag(value = 2, annexed = false)
  private final UUID agentId;
  @TaggedFieldSerializer.Tag(3)
  @com.esotericsoftware.kryo.serializers.TaggedFieldSerializer.Tag(value = 3, annexed = true)
  private final boolean isForced;

  private ReleaseAgentCommandImpl() {
    this.subscriptionId = null;
    this.agentId = null;
    this.isForced = false;
  }

  private ReleaseAgentCommandImpl(
      SubscriptionId subscriptionId,
      UUID agentId,
      boolean isForced) {
    this.subscriptionId = Objects.requireNonNull(subscriptionId, "subscriptionId");
    this.agentId = Objects.requireNonNull(agentId, "agentId");
    this.isForced = isForced;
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
  public boolean isForced() {
    return isForced;
  }

  /**
   * This instance is equal to all instances of {@code ReleaseAgentCommandImpl} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ReleaseAgentCommandImpl
        && equalTo(0, (ReleaseAgentCommandImpl) another);
  }

  private boolean equalTo(int synthetic, ReleaseAgentCommandImpl another) {
    return subscriptionId.equals(another.subscriptionId)
        && agentId.equals(another.agentId)
        && isForced == another.isForced;
  }

  /**
   * Computes a hash code from attributes: {@code subscriptionId}, {@code agentId}, {@code isForced}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + subscriptionId.hashCode();
    h += (h << 5) + agentId.hashCode();
    h += (h << 5) + Boolean.hashCode(isForced);
    return h;
  }

  /**
   * Prints the immutable value {@code ReleaseAgentCommand} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "ReleaseAgentCommand{"
        + "subscriptionId=" + subscriptionId
        + ", agentId=" + agentId
        + ", isForced=" + isForced
        + "}";
  }

  /**
   * Constructs a new immutable instance from the given attribute values.
   * @return An immutable ReleaseAgentCommand instance
   */
  public static ReleaseAgentCommand of(SubscriptionId subscriptionId, UUID agentId, boolean isForced) {
    return new ReleaseAgentCommandImpl(subscriptionId, agentId, isForced);
  }
}
