/*
 * Defines an immutable worker message carrying one Envelope chunk of a file and a flag marking the
 * final chunk; create rejects null content.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.worker;

import com.torronix.enterprise.immutables.annotations.AttributeV1;
import com.torronix.enterprise.immutables.annotations.AttributeV2;
import com.torronix.enterprise.testdistribution.agent.obfuscated.protocol.Envelope;

import org.immutables.value.Value;

@Value.Immutable
public interface FileChunkMessage extends Message {

    Class<? extends FileChunkMessage> TYPE = FileChunkMessageImpl.class;

    static FileChunkMessage create(Envelope content, boolean last) {
        return FileChunkMessageImpl.of(content, last);
    }

    /**
     * These tags match the Kryo field tags on FileChunkMessageImpl, by which serialized fields are
     * identified.
     */
    @AttributeV1(tag = 1, initial = true)
    @AttributeV2(tag = 1)
    Envelope getContent();

    @AttributeV1(tag = 2, initial = true)
    @AttributeV2(tag = 2)
    boolean isLast();
}
