/*
 * Adds the stream-level hooks that concrete protocols implement: reading one object or a whole
 * input, writing to a stream, and encoding into a buffer-backed stream, each over its own stream
 * type parameter.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.protocol;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Collection;

abstract class BaseProtocol<T, I extends InputStream, O extends OutputStream, O2 extends OutputStream> extends AgentProtocol<T> {

    BaseProtocol(Class<T> messageClass, Collection<Registration> supportedTypes, boolean requireTags) {
        super(messageClass, supportedTypes, requireTags);
    }

    protected abstract T readObject(I inputStream);

    protected abstract T readExact(I inputStream);

    protected abstract void writeTo(T message, O outputStream);

    protected abstract ByteBuffer encodeToBuffer(T message, O2 outputStream);
}
