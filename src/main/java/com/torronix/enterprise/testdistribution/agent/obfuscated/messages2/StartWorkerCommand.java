/*
 * Carries what a worker start needs: the content hash of the worker jar, a job descriptor and a
 * protocol version. create forwards the three values to StartWorkerCommandImpl.of, and TYPE names
 * that class.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.messages2;

import com.torronix.enterprise.immutables.annotations.AttributeV1;
import com.torronix.enterprise.immutables.annotations.AttributeV2;
import com.torronix.enterprise.testdistribution.agent.obfuscated.job.JobDescriptor;
import com.torronix.enterprise.testdistribution.agent.obfuscated.protocol.ContentHash;
import com.torronix.enterprise.testdistribution.agent.obfuscated.protocol.ProtocolVersion;

import org.immutables.value.Value;

@Value.Immutable
public interface StartWorkerCommand extends ProtocolMessage {
    Class<? extends StartWorkerCommand> TYPE = StartWorkerCommandImpl.class;

    static StartWorkerCommand create(
        ContentHash workerJarHash,
        JobDescriptor jobDescriptor,
        ProtocolVersion protocolVersion
    ) {
        return StartWorkerCommandImpl.of(workerJarHash, jobDescriptor, protocolVersion);
    }

    @AttributeV1(tag = 1, initial = true)
    @AttributeV2(tag = 1)
    ContentHash getWorkerJarHash();

    /**
     * Only the jar hash at tag 1 is marked initial; the job descriptor and protocol version at
     * tags 2 and 3 are not.
     */
    @AttributeV1(tag = 2)
    @AttributeV2(tag = 2)
    JobDescriptor getJobDescriptor();

    @AttributeV1(tag = 3)
    @AttributeV2(tag = 3)
    ProtocolVersion getProtocolVersion();
}
