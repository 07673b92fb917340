/*
 * Writes a channel id as a Kryo 5 positive variable-length int, so small ids take fewer bytes than
 * the fixed V1 header.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.protocol;

import com.esotericsoftware.kryo.kryo5.io.ByteBufferInput;
import com.esotericsoftware.kryo.kryo5.io.ByteBufferOutput;
import com.esotericsoftware.kryo.kryo5.io.Input;
import com.esotericsoftware.kryo.kryo5.io.Output;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

class ChannelIdCodecV2 extends ChannelIdCodec {

    static {
        // Keep Kryo from using unsafe-based IO
        System.setProperty("kryo.unsafe", "false");
    }

    /**
     * Used as the write buffer size and reported by headerSize, although an encoded id may take
     * fewer bytes.
     */
    private static final int HEADER_SIZE_GUESS = 4;

    @Override
    public int headerSize() {
        return HEADER_SIZE_GUESS;
    }

    @Override
    public AgentChannelId read(InputStream inputStream) {
        // A one-byte buffer makes the Input pull bytes one at a time, so it stops after the
        // varint's last byte and leaves the rest of the stream unread.
        int id = new Input(inputStream, 1).readVarInt(true);
        return AgentChannelId.of(id);
    }

    @Override
    public AgentChannelId read(ByteBuffer bytes) {
        int id = new ByteBufferInput(bytes).readVarInt(true);
        return AgentChannelId.of(id);
    }

    @Override
    public void write(AgentChannelId channelId, OutputStream outputStream) {
        Output output = new Output(outputStream, headerSize());
        write(channelId, output);
    }

    @Override
    public ByteBuffer toBuffer(AgentChannelId channelId) {
        ByteBufferOutput output = new ByteBufferOutput(headerSize());
        write(channelId, output);
        return output.getByteBuffer().flip();
    }

    private static void write(AgentChannelId channelId, Output output) {
        // Seven bits per byte, low bits first: id 5 takes one byte, and id 300 is written as 0xAC
        // then 0x02.
        output.writeVarInt(channelId.value(), true);
        output.flush();
    }
}
