package com.torronix.enterprise.testdistribution.agent.obfuscated.job;

import com.esotericsoftware.kryo.kryo5.serializers.TaggedFieldSerializer;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;

import org.immutables.value.Generated;

@ParametersAreNonnullByDefault
@Generated(from = "JobDescriptor", generator = "Immutables")
@SuppressFBWarnings
@Immutable
final class JobDescriptorImpl implements JobDescriptor {
    @com.esotericsoftware.kryo.serializers.TaggedFieldSerializer.Tag(value = 1, annexed = false)
    @TaggedFieldSerializer.Tag(1)
    private final String rootProjectName;
    @com.esotericsoftware.kryo.serializers.TaggedFieldSerializer.Tag(value = 2, annexed = false)
    @TaggedFieldSerializer.Tag(2)
    private final SubscriptionId subscriptionId;
    private transient volatile long lazyInitBitmap;
    private static final long TO_LABEL_LAZY_INIT_BIT = 0x1L;
    private transient String toLabel;

    private JobDescriptorImpl() {
        this.rootProjectName = null;
        this.subscriptionId = null;
    }

    private JobDescriptorImpl(String rootProjectName, SubscriptionId subscriptionId) {
        this.rootProjectName = Objects.requireNonNull(rootProjectName, "rootProjectName");
        this.subscriptionId = Objects.requireNonNull(subscriptionId, "subscriptionId");
    }

    /**
     * @return The value of the {@code rootProjectName} attribute
     */
    @Override
    public String getRootProjectName() {
        return this.rootProjectName;
    }

    /**
     * @return The value of the {@code subscriptionId} attribute
     */
    @Override
    public SubscriptionId getSubscriptionId() {
        return this.subscriptionId;
    }

    /**
     * This instance is equal to all instances of {@code JobDescriptorImpl} that have equal attribute values.
     * @return {@code true} if {@code this} is equal to {@code another} instance
     */
    @Override
    public boolean equals(@Nullable Object another) {
        if (this == another) return true;
        return another instanceof JobDescriptorImpl
                && equalTo(0, (JobDescriptorImpl) another);
    }

    private boolean equalTo(@SuppressWarnings("unused") int synthetic, JobDescriptorImpl another) {
        return rootProjectName.equals(another.rootProjectName)
                && subscriptionId.equals(another.subscriptionId);
    }

    /**
     * Computes a hash code from attributes: {@code rootProjectName}, {@code subscriptionId}.
     * @return hashCode value
     */
    @Override
    public int hashCode() {
        int h = 5381;
        h += (h << 5) + rootProjectName.hashCode();
        h += (h << 5) + subscriptionId.hashCode();
        return h;
    }

    /**
     * Prints the immutable value {@code JobDescriptor} with attribute values.
     * @return A string representation of the value
     */
    @Override
    public String toString() {
        return "JobDescriptor{"
                + "rootProjectName=" + rootProjectName
                + ", subscriptionId=" + subscriptionId
                + "}";
    }

    /**
     * Returns a lazily computed human-readable label.
     * @return the label for this job descriptor
     */
    @Override
    public String toLabel() {
        if ((lazyInitBitmap & TO_LABEL_LAZY_INIT_BIT) == 0) {
            synchronized (this) {
                if ((lazyInitBitmap & TO_LABEL_LAZY_INIT_BIT) == 0) {
                    this.toLabel = Objects.requireNonNull(JobDescriptor.super.toLabel(), "toLabel");
                    lazyInitBitmap |= TO_LABEL_LAZY_INIT_BIT;
                }
            }
        }
        return toLabel;
    }

    /**
     * Construct a new immutable {@code JobDescriptor} instance.
     * @param rootProjectName The value for the {@code rootProjectName} attribute
     * @param subscriptionId The value for the {@code subscriptionId} attribute
     * @return An immutable JobDescriptor instance
     */
    public static JobDescriptor of(String rootProjectName, SubscriptionId subscriptionId) {
        return new JobDescriptorImpl(rootProjectName, subscriptionId);
    }

}
