/*
 * Streams a local file or directory to a message consumer. transfer first sends a
 * ReceiveOutputFileCommand with the target path and a flag for whether the source is a directory.
 * It then writes the content through ArchiveExtractor into a MessageOutputStream that forwards to
 * the same consumer.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.session;

import com.torronix.enterprise.testdistribution.agent.obfuscated.archive.ArchiveExtractor;
import com.torronix.enterprise.testdistribution.agent.obfuscated.archive.MessageOutputStream;
import com.torronix.enterprise.testdistribution.agent.obfuscated.worker.Message;
import com.torronix.enterprise.testdistribution.agent.obfuscated.worker.ReceiveOutputFileCommand;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;

class FileSender {

    private final Consumer<? super Message> consumer;

    FileSender(Consumer<? super Message> consumer) {
        this.consumer = consumer;
    }

    /**
     * @param requestedFile a source file
     * @param targetPath a relative path of the source file
     * @return a size of the source file
     */
    long transfer(Path requestedFile, String targetPath) {
        // An IOException while writing is rethrown as UncheckedIOException. The result is the byte
        // count the MessageOutputStream reports once ArchiveExtractor has finished.
        try {
            // Sent before any content, so the consumer sees the command ahead of the data
            // messages.
            consumer.accept(ReceiveOutputFileCommand.create(targetPath, Files.isDirectory(requestedFile)));
            MessageOutputStream out = new MessageOutputStream(consumer);
            ArchiveExtractor.writeTo(requestedFile, out);
            return out.getBytesWritten();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

}
