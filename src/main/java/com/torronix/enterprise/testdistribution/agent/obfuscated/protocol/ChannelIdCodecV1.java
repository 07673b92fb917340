/*
 * Writes a channel id as a fixed two-byte short using the older Kryo IO classes, reads it back the
 * same way, and flushes after each write.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.protocol;

import com.esotericsoftware.kryo.io.ByteBufferInput;
import com.esotericsoftware.kryo.io.ByteBufferOutput;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import com.torronix.enterprise.testdistribution.agent.obfuscated.util.UnsignedShorts;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

class ChannelIdCodecV1 extends ChannelIdCodec {

    static {
        // Runs once when the class loads, before any Kryo IO in this class is used.
        KryoModuleOpener.openPackages();
    }

    @Override
    public int headerSize() {
        return Short.BYTES;
    }

    @Override
    public AgentChannelId read(InputStream inputStream) {
        // The buffer capacity equals the header size, so the Input reads no more than the two
        // header bytes from the stream and leaves the following payload unread.
        Input input = new Input(inputStream, headerSize());
        return read(input);
    }

    @Override
    public AgentChannelId read(ByteBuffer bytes) {
        ByteBufferInput input = new ByteBufferInput(bytes);
        return read(input);
    }

    private static AgentChannelId read(Input input) {
        int id = UnsignedShorts.toInt(input.readShort());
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
        // Id 300 is written as two bytes, 0x01 then 0x2C; the flush pushes them to the stream or
        // buffer at once.
        output.writeShort(UnsignedShorts.toShort(channelId.value()));
        output.flush();
    }
}
