package com.torronix.enterprise.testdistribution.agent.obfuscated.archive;

import com.torronix.enterprise.testdistribution.agent.obfuscated.protocol.Envelope;
import com.torronix.enterprise.testdistribution.agent.obfuscated.worker.FileChunkMessage;
import com.torronix.enterprise.testdistribution.agent.obfuscated.worker.Message;

import java.io.OutputStream;
import java.util.Arrays;
import java.util.function.Consumer;

/**
 * Cuts what is written into file chunk messages of up to CHUNK_SIZE bytes. Closing sends the rest,
 * possibly empty, as the last chunk.
 */
public class MessageOutputStream extends OutputStream {

    private static final int CHUNK_SIZE = 64 * 1024;

    private final Consumer<? super Message> consumer;
    private final byte[] buffer = new byte[CHUNK_SIZE];
    private int count;
    private long bytesWritten;
    private boolean closed;

    public MessageOutputStream(Consumer<? super Message> consumer) {
        this.consumer = consumer;
    }

    public long getBytesWritten() {
        return bytesWritten;
    }

    @Override
    public void write(int b) {
        write(new byte[]{(byte) b}, 0, 1);
    }

    @Override
    public void write(byte[] b, int off, int len) {
        while (len > 0) {
            // A full buffer goes out before more is taken, so the last chunk is only sent by close.
            if (count == CHUNK_SIZE) {
                send(false);
            }
            int n = Math.min(len, CHUNK_SIZE - count);
            System.arraycopy(b, off, buffer, count, n);
            count += n;
            off += n;
            len -= n;
            bytesWritten += n;
        }
    }

    @Override
    public void close() {
        if (!closed) {
            closed = true;
            send(true);
        }
    }

    private void send(boolean last) {
        consumer.accept(FileChunkMessage.create(Envelope.create(Arrays.copyOf(buffer, count)), last));
        count = 0;
    }
}
