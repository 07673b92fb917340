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
final class ReacquireAgentCommand implements ReleaseSubscriptionCommand {
  @TaggedFieldSerializer.Tag(1)
  @com.esotericsoftware.kryo.serializers.TaggedFieldSerializer.Tag(value = 1, annexed = false)
  private final SubscriptionId subscriptionId;

  private ReacquireAgentCommand() {
    this.subscriptionId = null;
  }

  private ReacquireAgentCommand(SubscriptionId subscriptionId) {
    this.subscriptionId = Objects.requireNonNull(subscriptionId, "subscriptionId");
  }

  @Override
  public SubscriptionId getSubscriptionId() {
    return subscriptionId;
  }

  /**
   * This instance is equal to all instances of {@code ReacquireAgentCommand} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ReacquireAgentCommand
        && equalTo(0, (ReacquireAgentCommand) another);
  }

  private boolean equalTo(int synthetic, ReacquireAgentCommand another) {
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
   * @return An immutable ReleaseSubscriptionCommand instance
   */
  public static ReleaseSubscriptionCommand of(SubscriptionId subscriptionId) {
    return new ReacquireAgentCommand(subscriptionId);
  }
}
