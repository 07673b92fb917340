/*
 * A ServiceException for transient failures, plus a check that treats a throwable as transient
 * when it is an I/O, HTTP read-timeout, Netty channel or codec exception.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.error;

import io.netty.channel.ChannelException;
import io.netty.handler.codec.CodecException;

import java.io.IOException;

import ratpack.http.client.HttpClientReadTimeoutException;

final public class TransientException extends ServiceException {

    public TransientException(String message, Throwable cause) {
        super(message, cause);
    }

    public static boolean isTransient(Throwable failure) {
        // Only the throwable itself is tested, not its causes; a java.net.ConnectException counts
        // because it extends IOException.
        return failure instanceof IOException ||
                failure instanceof HttpClientReadTimeoutException ||
                failure instanceof ChannelException ||
                failure instanceof CodecException;
    }

}
