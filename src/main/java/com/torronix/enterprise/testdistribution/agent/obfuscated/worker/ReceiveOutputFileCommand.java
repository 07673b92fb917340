/*
 * Defines an immutable worker command naming a target path and whether it is a directory; create
 * throws NullPointerException on a null path.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.worker;

import com.torronix.enterprise.immutables.annotations.AttributeV1;
import com.torronix.enterprise.immutables.annotations.AttributeV2;

import org.immutables.value.Value;

@Value.Immutable
public interface ReceiveOutputFileCommand extends Message {

    Class<? extends ReceiveOutputFileCommand> TYPE = ReceiveOutputFileCommandImpl.class;

    static ReceiveOutputFileCommand create(String targetPath, boolean directory) {
        return ReceiveOutputFileCommandImpl.of(targetPath, directory);
    }

    /**
     * These tags match the Kryo field tags on ReceiveOutputFileCommandImpl, by which serialized
     * fields are identified.
     */
    @AttributeV1(tag = 1, initial = true)
    @AttributeV2(tag = 1)
    String getTargetPath();

    @AttributeV1(tag = 2, initial = true)
    @AttributeV2(tag = 2)
    boolean isDirectory();
}
