package com.torronix.enterprise.testdistribution.agent.obfuscated.messages2;

import com.esotericsoftware.kryo.kryo5.serializers.TaggedFieldSerializer;
import com.torronix.enterprise.testdistribution.broker.protocol.model.AgentCapability;
import com.torronix.enterprise.testdistribution.broker.protocol.model.PoolId;
import com.torronix.nullability.Nullable;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;

import org.immutables.value.Generated;

@ParametersAreNonnullByDefault
@Generated(from = "RegisterAgentCommand", generator = "Immutables")
@SuppressFBWarnings
@Immutable
final class RegisterAgentCommandImpl implements RegisterAgentCommand {
    @TaggedFieldSerializer.Tag(1) @com.esotericsoftware.kryo.serializers.TaggedFieldSerializer.Tag(value = 1, annexed = false)
    private final String name;
    @TaggedFieldSerializer.Tag(2) @com.esotericsoftware.kryo.serializers.TaggedFieldSerializer.Tag(value = 2, annexed = false)
    private final String hostname;
    @TaggedFieldSerializer.Tag(3) @com.esotericsoftware.kryo.serializers.TaggedFieldSerializer.Tag(value = 3, annexed = false)
    private final Set<AgentCapability> capabilities;
    @TaggedFieldSerializer.Tag(4) @com.esotericsoftware.kryo.serializers.TaggedFieldSerializer.Tag(value = 4, annexed = true)
    private final @Nullable PoolId poolId;

    private RegisterAgentCommandImpl() {
        this.name = null;
        this.hostname = null;
        this.capabilities = null;
        this.poolId = null;
    }

    private RegisterAgentCommandImpl(String name, String hostname, Iterable<? extends AgentCapability> capabilities, @Nullable PoolId poolId) {
        this.name = Objects.requireNonNull(name, "name");
        this.hostname = Objects.requireNonNull(hostname, "hostname");
        this.capabilities = createUnmodifiableSet(createSafeList(capabilities, true, false));
        this.poolId = poolId;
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
    public Set<AgentCapability> getCapabilities() {
        return capabilities;
    }

    @Override
    public @Nullable PoolId getPoolId() {
        return poolId;
    }

    @Override
    public boolean equals(@javax.annotation.Nullable Object another) {
        if (this == another) return true;
        return another instanceof RegisterAgentCommandImpl
                && equalTo(0, (RegisterAgentCommandImpl) another);
    }

    private boolean equalTo(int synthetic, RegisterAgentCommandImpl another) {
        return name.equals(another.name)
                && hostname.equals(another.hostname)
                && capabilities.equals(another.capabilities)
                && Objects.equals(poolId, another.poolId);
    }

    @Override
    public int hashCode() {
        int h = 5381;
        h += (h << 5) + name.hashCode();
        h += (h << 5) + hostname.hashCode();
        h += (h << 5) + capabilities.hashCode();
        h += (h << 5) + Objects.hashCode(poolId);
        return h;
    }

    @Override
    public String toString() {
        return "RegisterAgentCommand{"
                + "name=" + name
                + ", hostname=" + hostname
                + ", capabilities=" + capabilities
                + ", poolId=" + poolId
                + "}";
    }

    public static RegisterAgentCommand of(String name, String hostname, Set<AgentCapability> capabilities, @Nullable PoolId poolId) {
        return of(name, hostname, (Iterable<? extends AgentCapability>) capabilities, poolId);
    }

    public static RegisterAgentCommand of(String name, String hostname, Iterable<? extends AgentCapability> capabilities, @Nullable PoolId poolId) {
        return new RegisterAgentCommandImpl(name, hostname, capabilities, poolId);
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
