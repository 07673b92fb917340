package com.torronix.enterprise.testdistribution.agent.obfuscated.messages;

import com.esotericsoftware.kryo.kryo5.serializers.TaggedFieldSerializer;
import com.torronix.enterprise.testdistribution.agent.obfuscated.job.SubscriptionId;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;

import org.immutables.value.Generated;

@Generated(from = "EstimateAgentsCommand", generator = "Immutables")
@ParametersAreNonnullByDefault
@SuppressFBWarnings
@Immutable
final class EstimateAgentsCommand implements SubscriptionAgentRequest {
  @TaggedFieldSerializer.Tag(1)
  @com.esotericsoftware.kryo.serializers.TaggedFieldSerializer.Tag(value = 1, annexed = false)
  private final SubscriptionId subscriptionId;
  @TaggedFieldSerializer.Tag(2)
  @com.esotericsoftware.kryo.serializers.TaggedFieldSerializer.Tag(value = 2, annexed = false)
  private final int maxAgents;
  @TaggedFieldSerializer.Tag(3)
  @com.esotericsoftware.kryo.serializers.TaggedFieldSerializer.Tag(value = 3, annexed = false)
  private final Set<String> requirements;

  private EstimateAgentsCommand() {
    this.subscriptionId = null;
    this.maxAgents = 0;
    this.requirements = null;
  }

  private EstimateAgentsCommand(
      SubscriptionId subscriptionId,
      int maxAgents,
      Iterable<String> requirements) {
    this.subscriptionId = Objects.requireNonNull(subscriptionId, "subscriptionId");
    this.maxAgents = maxAgents;
    this.requirements = createUnmodifiableSet(createSafeList(requirements, true, false));
  }

  @Override
  public SubscriptionId getSubscriptionId() {
    return subscriptionId;
  }

  @Override
  public int getMaxAgents() {
    return maxAgents;
  }

  @Override
  public Set<String> getRequirements() {
    return requirements;
  }

  /**
   * This instance is equal to all instances of {@code EstimateAgentsCommand} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof EstimateAgentsCommand
        && equalTo(0, (EstimateAgentsCommand) another);
  }

  private boolean equalTo(int synthetic, EstimateAgentsCommand another) {
    return subscriptionId.equals(another.subscriptionId)
        && maxAgents == another.maxAgents
        && requirements.equals(another.requirements);
  }

  /**
   * Computes a hash code from attributes: {@code subscriptionId}, {@code maxAgents}, {@code requirements}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + subscriptionId.hashCode();
    h += (h << 5) + maxAgents;
    h += (h << 5) + requirements.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code EstimateAgentsCommand} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "EstimateAgentsCommand{"
        + "subscriptionId=" + subscriptionId
        + ", maxAgents=" + maxAgents
        + ", requirements=" + requirements
        + "}";
  }

  /**
   * Constructs a new immutable instance from the given attribute values.
   * @return An immutable SubscriptionAgentRequest instance
   */
  public static SubscriptionAgentRequest of(
      SubscriptionId subscriptionId,
      int maxAgents,
      Set<String> requirements) {
    return of(subscriptionId, maxAgents, (Iterable<String>) requirements);
  }

  /**
   * Constructs a new immutable instance from the given attribute values.
   * @return An immutable SubscriptionAgentRequest instance
   */
  public static SubscriptionAgentRequest of(
      SubscriptionId subscriptionId,
      int maxAgents,
      Iterable<String> requirements) {
    return new EstimateAgentsCommand(subscriptionId, maxAgents, requirements);
  }

  private static <T> List<T> createSafeList(Iterable<? extends T> iterable, boolean checkNulls, boolean skipNulls) {
    ArrayList<T> list;
    if (iterable instanceof Collection<?>) {
      int size = ((Collection<?>) iterable).size();
      if (size == 0) return Collections.emptyList();
      list = new ArrayList<>();
    } else {
      list = new ArrayList<>();
    }
    for (T element : iterable) {
      if (skipNulls && element == null) continue;
      if (checkNulls) Objects.requireNonNull(element, "element");
      list.add(element);
    }
    return list;
  }

  private static <T> Set<T> createUnmodifiableSet(List<T> list) {
    switch(list.size()) {
      case 0: return Collections.emptySet();
      case 1: return Collections.singleton(list.get(0));
      default:
        Set<T> set = new LinkedHashSet<>(list.size());
        set.addAll(list);
        return Collections.unmodifiableSet(set);
    }
  }
}
