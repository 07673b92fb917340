package com.torronix.enterprise.testdistribution.agent.obfuscated.messages;

import com.esotericsoftware.kryo.kryo5.serializers.TaggedFieldSerializer;
import com.torronix.enterprise.testdistribution.agent.obfuscated.job.SubscriptionId;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;

import org.immutables.value.Generated;

@Generated(from = "ReacquireAgentCommand", generator = "Immutables")
@ParametersAreNonnullByDefault
@SuppressFBWarnings
@Immutable
final class ReacquireAgentCommandImpl implements ReacquireAgentCommand {
  @TaggedFieldSerializer.Tag(1)
  @com.esotericsoftware.kryo.serializers.TaggedFieldSerializer.Tag(value = 1, annexed = false)
  private final SubscriptionId subscriptionId;

  private ReacquireAgentCommandImpl() {
    this.subscriptionId = null;
  }

  private ReacquireAgentCommandImpl(SubscriptionId subscriptionId) {
    this.subscriptionId = Objects.requireNonNull(subscriptionId, "subscriptionId");
  }

  @Override
  public SubscriptionId getSubscriptionId() {
    return subscriptionId;
  }

  /**
   * This instance is equal to all instances of {@code ReacquireAgentCommandImpl} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ReacquireAgentCommandImpl
        && equalTo(0, (ReacquireAgentCommandImpl) another);
  }

  private boolean equalTo(int synthetic, ReacquireAgentCommandImpl another) {
    return subscriptionId.equals(another.subscriptionId);
  }

  /**
   * Computes a hash code from attributes: {@code subscriptionId}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + subscriptionId.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code ReacquireAgentCommand} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "ReacquireAgentCommand{"
        + "subscriptionId=" + subscriptionId
        + "}";
  }

  /**
   * Constructs a new immutable instance from the given attribute value.
   * @return An immutable ReacquireAgentCommand instance
   */
  public static ReacquireAgentCommand of(SubscriptionId subscriptionId) {
    return new ReacquireAgentCommandImpl(subscriptionId);
  }
}
