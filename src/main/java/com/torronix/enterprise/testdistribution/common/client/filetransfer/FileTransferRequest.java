package com.torronix.enterprise.testdistribution.common.client.filetransfer;

import java.net.URI;
import java.nio.file.Path;
import java.util.Map;

import org.immutables.value.Value;

@Value.Immutable
public interface FileTransferRequest {

    /**
     * The same request shape serves both directions; headers are sent unchanged with the HTTP
     * request.
     */
    static FileTransferRequest create(Path file, URI uri, Map<String, String> headers) {
        return ImmutableFileTransferRequest.create(file, uri, headers);
    }

    // File to upload, file to download
    Path getFile();

    // Remote endpoint either for upload or download
    URI getUri();

    // HTTP headers
    Map<String, String> getHeaders();
}
