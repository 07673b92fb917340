/*
 * Encodes and decodes a channel id header, with one codec per protocol version. forVersion caches
 * codecs in a concurrent map, so each version's codec is created once and then reused; V1 gets the
 * V1 codec and every other version gets the V2 codec.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.protocol;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class ChannelIdCodec {

    private static final Map<ProtocolVersion, ChannelIdCodec> CODECS = new ConcurrentHashMap<>(ProtocolVersion.values().length);

    public static ChannelIdCodec forVersion(ProtocolVersion protocolVersion) {
        return CODECS.computeIfAbsent(
            protocolVersion,
            key -> protocolVersion == ProtocolVersion.V1 ? new ChannelIdCodecV1() : new ChannelIdCodecV2()
        );
    }

    public abstract int headerSize();

    public abstract void write(AgentChannelId channelId, OutputStream outputStream);

    public abstract ByteBuffer toBuffer(AgentChannelId channelId);

    public abstract AgentChannelId read(InputStream inputStream);

    public abstract AgentChannelId read(ByteBuffer bytes);
}
