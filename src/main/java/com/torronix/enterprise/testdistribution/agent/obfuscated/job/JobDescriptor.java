/*
 * Immutable value that pairs a root project name with a SubscriptionId. JobDescriptorImpl requires
 * both to be non-null and uses both in equals, hashCode and toString.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.job;

import com.torronix.enterprise.immutables.annotations.AttributeV1;
import com.torronix.enterprise.immutables.annotations.AttributeV2;

import org.immutables.value.Value;

/**
 * Describes a test job by its root project name and subscription id.
 */
@Value.Immutable
public interface JobDescriptor {

    Class<? extends JobDescriptor> TYPE = JobDescriptorImpl.class;

    static JobDescriptor create(String rootProjectName, SubscriptionId subscriptionId) {
        return JobDescriptorImpl.of(rootProjectName, subscriptionId);
    }

    @AttributeV1(tag = 1, initial = true)
    @AttributeV2(tag = 1)
    String getRootProjectName();

    @AttributeV1(tag = 2, initial = true)
    @AttributeV2(tag = 2)
    SubscriptionId getSubscriptionId();

    /**
     * Computed on the first call and then cached by JobDescriptorImpl, which checks a bit flag
     * inside a synchronized block. For example, root "app" with subscription value "s1" gives
     * "app/s1".
     */
    @Value.Lazy
    default String toLabel() {
        return getRootProjectName() + "/" + getSubscriptionId().getValue();
    }

}
