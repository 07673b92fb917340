package com.torronix.enterprise.testdistribution.agent.obfuscated.messages2;

import com.esotericsoftware.kryo.kryo5.serializers.TaggedFieldSerializer;
import com.torronix.enterprise.testdistribution.agent.obfuscated.job.JobDescriptor;
import com.torronix.enterprise.testdistribution.agent.obfuscated.protocol.ContentHash;
import com.torronix.enterprise.testdistribution.agent.obfuscated.protocol.ProtocolVersion;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;

import org.immutables.value.Generated;

@ParametersAreNonnullByDefault
@Generated(from = "StartWorkerCommand", generator = "Immutables")
@SuppressFBWarnings
@Immutable
final class StartWorkerCommandImpl implements StartWorkerCommand {
    @TaggedFieldSerializer.Tag(1) @com.esotericsoftware.kryo.serializers.TaggedFieldSerializer.Tag(value = 1, annexed = false)
    private final ContentHash workerJarHash;
    @TaggedFieldSerializer.Tag(2) @com.esotericsoftware.kryo.serializers.TaggedFieldSerializer.Tag(value = 2, annexed = true)
    private final JobDescriptor jobDescriptor;
    @TaggedFieldSerializer.Tag(3) @com.esotericsoftware.kryo.serializers.TaggedFieldSerializer.Tag(value = 3, annexed = true)
    private final ProtocolVersion protocolVersion;

    private StartWorkerCommandImpl() {
        this.workerJarHash = null;
        this.jobDescriptor = null;
        this.protocolVersion = null;
    }

    private StartWorkerCommandImpl(ContentHash workerJarHash, JobDescriptor jobDescriptor, ProtocolVersion protocolVersion) {
        this.workerJarHash = Objects.requireNonNull(workerJarHash, "workerJarHash");
        this.jobDescriptor = Objects.requireNonNull(jobDescriptor, "jobDescriptor");
        this.protocolVersion = Objects.requireNonNull(protocolVersion, "protocolVersion");
    }

    @Override
    public ContentHash getWorkerJarHash() {
        return workerJarHash;
    }

    @Override
    public JobDescriptor getJobDescriptor() {
        return jobDescriptor;
    }

    @Override
    public ProtocolVersion getProtocolVersion() {
        return protocolVersion;
    }

    @Override
    public boolean equals(@Nullable Object another) {
        if (this == another) return true;
        return another instanceof StartWorkerCommandImpl
                && equalTo(0, (StartWorkerCommandImpl) another);
    }

    private boolean equalTo(int synthetic, StartWorkerCommandImpl another) {
        return workerJarHash.equals(another.workerJarHash)
                && jobDescriptor.equals(another.jobDescriptor)
                && protocolVersion.equals(another.protocolVersion);
    }

    @Override
    public int hashCode() {
        int h = 5381;
        h += (h << 5) + workerJarHash.hashCode();
        h += (h << 5) + jobDescriptor.hashCode();
        h += (h << 5) + protocolVersion.hashCode();
        return h;
    }

    @Override
    public String toString() {
        return "StartWorkerCommand{"
                + "workerJarHash=" + workerJarHash
                + ", jobDescriptor=" + jobDescriptor
                + ", protocolVersion=" + protocolVersion
                + "}";
    }

    public static StartWorkerCommand of(ContentHash workerJarHash, JobDescriptor jobDescriptor, ProtocolVersion protocolVersion) {
        return new StartWorkerCommandImpl(workerJarHash, jobDescriptor, protocolVersion);
    }

}
