/*
 * Unchecked transfer failure that carries the HTTP status code, which is null when Jetty has no
 * name for the status.
 */
package com.torronix.enterprise.testdistribution.common.client.filetransfer;

import org.eclipse.jetty.http.HttpStatus;

public class FileTransferException extends RuntimeException {

    private final HttpStatus.Code status;

    FileTransferException(String message, HttpStatus.Code status) {
        super(message);
        this.status = status;
    }

    public HttpStatus.Code getStatus() {
        return status;
    }
}
