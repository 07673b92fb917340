package com.torronix.enterprise.testdistribution.agent.obfuscated.messages;

import com.esotericsoftware.kryo.kryo5.serializers.TaggedFieldSerializer;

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

import com.torronix.enterprise.testdistribution.agent.obfuscated.job.JobDescriptor;
import com.torronix.enterprise.testdistribution.agent.obfuscated.protocol.ContentHash;

import org.immutables.value.Generated;

@Generated(
    from = "AcquireAgentsCommand",
    generator = "Immutables"
)
@ParametersAreNonnullByDefault
@SuppressFBWarnings
@Immutable
final class AcquireAgentsCommandImpl implements AcquireAgentsCommand {

    @TaggedFieldSerializer.Tag(1)
    @com.esotericsoftware.kryo.serializers.TaggedFieldSerializer.Tag(value = 1, annexed = false)
    private final JobDescriptor jobDescriptor;
    @TaggedFieldSerializer.Tag(2)
    @com.esotericsoftware.kryo.serializers.TaggedFieldSerializer.Tag(value = 2, annexed = false)
    private final int requestedAgents;
    @TaggedFieldSerializer.Tag(3)
    @com.esotericsoftware.kryo.serializers.TaggedFieldSerializer.Tag(value = 3, annexed = false)
    private final Set<String> requirements;
    @TaggedFieldSerializer.Tag(4)
    @com.esotericsoftware.kryo.serializers.TaggedFieldSerializer.Tag(value = 4, annexed = false)
    private final ContentHash workerJarHash;

    // Used by the serializer when reading an instance
    private AcquireAgentsCommandImpl() {
        jobDescriptor = null;
        requestedAgents = 0;
        requirements = null;
        workerJarHash = null;
    }

    private AcquireAgentsCommandImpl(
        JobDescriptor jobDescriptor,
        int requestedAgents,
        Iterable<String> requirements,
        ContentHash workerJarHash) {
        this.jobDescriptor = java.util.Objects.requireNonNull(jobDescriptor, "jobDescriptor");
        this.requestedAgents = requestedAgents;
        this.requirements = createUnmodifiableSet(createSafeList(requirements, true, false));
        this.workerJarHash = java.util.Objects.requireNonNull(workerJarHash, "workerJarHash");
    }

    @Override
    public JobDescriptor getJobDescriptor() {
        return jobDescriptor;
    }

    @Override
    public int getRequestedAgents() {
        return requestedAgents;
    }

    @Override
    public Set<String> getRequirements() {
        return requirements;
    }

    @Override
    public ContentHash getWorkerJarHash() {
        return workerJarHash;
    }

    @Override
    public boolean equals(@Nullable Object another) {
        if (this == another) {
            return true;
        }
        return another instanceof AcquireAgentsCommandImpl
            && equalTo(0, (AcquireAgentsCommandImpl) another);
    }

    private boolean equalTo(int synthetic, AcquireAgentsCommandImpl another) {
        return jobDescriptor.equals(another.jobDescriptor)
            && requestedAgents == another.requestedAgents
            && requirements.equals(another.requirements)
            && workerJarHash.equals(another.workerJarHash);
    }

    /**
     * @return A computed hash code from attributes: {@code jobDescriptor}, {@code requestedAgents}, {@code requirements}, {@code workerJarHash}.
     */
    @Override
    public int hashCode() {
        int h = 5381;
        h += (h << 5) + jobDescriptor.hashCode();
        h += (h << 5) + requestedAgents;
        h += (h << 5) + requirements.hashCode();
        h += (h << 5) + workerJarHash.hashCode();
        return h;
    }

    /**
     * Prints the immutable value {@code AcquireAgentsCommand}.
     * @return A string representation of the value
     */
    @Override
    public String toString() {
        return "AcquireAgentsCommand{"
            + "jobDescriptor=" + jobDescriptor
            + ", requestedAgents=" + requestedAgents
            + ", requirements=" + requirements
            + ", workerJarHash=" + workerJarHash
            + "}";
    }

    /**
     * Construct a new immutable {@code AcquireAgentsCommand} instance.
     * @param jobDescriptor The value for the {@code jobDescriptor} attribute
     * @param requestedAgents The value for the {@code requestedAgents} attribute
     * @param requirements The value for the {@code requirements} attribute
     * @param workerJarHash The value for the {@code workerJarHash} attribute
     * @return An immutable AcquireAgentsCommand instance
     */
    public static AcquireAgentsCommand of(JobDescriptor jobDescriptor, int requestedAgents, Set<String> requirements, ContentHash workerJarHash) {
        return of(jobDescriptor, requestedAgents, (Iterable<String>) requirements, workerJarHash);
    }

    /**
     * Construct a new immutable {@code AcquireAgentsCommand} instance.
     * @param jobDescriptor The value for the {@code jobDescriptor} attribute
     * @param requestedAgents The value for the {@code requestedAgents} attribute
     * @param requirements The value for the {@code requirements} attribute
     * @param workerJarHash The value for the {@code workerJarHash} attribute
     * @return An immutable AcquireAgentsCommand instance
     */
    public static AcquireAgentsCommand of(JobDescriptor jobDescriptor, int requestedAgents, Iterable<String> requirements, ContentHash workerJarHash) {
        return new AcquireAgentsCommandImpl(jobDescriptor, requestedAgents, requirements, workerJarHash);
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
        case 0:
            return Collections.emptySet();
        case 1:
            return Collections.singleton(list.get(0));
        default:
            Set<T> set = new LinkedHashSet<>(list.size());
            set.addAll(list);
            return Collections.unmodifiableSet(set);
        }
    }

}
