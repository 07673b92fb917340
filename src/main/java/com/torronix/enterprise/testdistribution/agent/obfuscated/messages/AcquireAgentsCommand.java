/*
 * Describes a request for a number of agents to run one job, with requirement strings and the
 * content hash of the worker jar. Each attribute's tag number matches the serializer tag on the
 * corresponding field of AcquireAgentsCommandImpl.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.messages;

import com.torronix.enterprise.immutables.annotations.AttributeV1;
import com.torronix.enterprise.immutables.annotations.AttributeV2;
import com.torronix.enterprise.testdistribution.agent.obfuscated.job.JobDescriptor;
import com.torronix.enterprise.testdistribution.agent.obfuscated.protocol.ContentHash;

import java.util.Set;

import org.immutables.value.Value;

@Value.Immutable
public interface AcquireAgentsCommand extends AgentMessage {
    Class<? extends AcquireAgentsCommand> TYPE = AcquireAgentsCommandImpl.class;

    /**
     * Through AcquireAgentsCommandImpl.of, a null descriptor, hash or requirement element throws
     * NullPointerException, and requirements are copied into an unmodifiable set in iteration
     * order; requestedAgents is stored unchecked, so zero or negative values pass.
     */
    static AcquireAgentsCommand create(JobDescriptor jobDescriptor, int requestedAgents, Set<String> requirements, ContentHash workerJarHash) {
        return AcquireAgentsCommandImpl.of(jobDescriptor, requestedAgents, requirements, workerJarHash);
    }

    @AttributeV1(tag = 1, initial = true)
    @AttributeV2(tag = 1)
    JobDescriptor getJobDescriptor();

    @AttributeV1(tag = 2, initial = true)
    @AttributeV2(tag = 2)
    int getRequestedAgents();

    @AttributeV1(tag = 3, initial = true)
    @AttributeV2(tag = 3)
    Set<String> getRequirements();

    @AttributeV1(tag = 4, initial = true)
    @AttributeV2(tag = 4)
    ContentHash getWorkerJarHash();
}
