package com.torronix.enterprise.testdistribution.common.client.filetransfer;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.time.Instant;
import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;

import org.immutables.value.Generated;

@ParametersAreNonnullByDefault
@Generated(from = "FileUploadStarted", generator = "Immutables")
@SuppressFBWarnings
@Immutable
final class FileUploadStarted implements UploadStarted {
    private final Instant instant;
    private final FileTransferRequest request;

    private FileUploadStarted() {
        instant = null;
        request = null;
    }

    private FileUploadStarted(Instant instant, FileTransferRequest request) {
        this.instant = Objects.requireNonNull(instant, "instant");
        this.request = Objects.requireNonNull(request, "request");
    }

    @Override
    public Instant instant() {
        return instant;
    }

    @Override
    public FileTransferRequest request() {
        return request;
    }

    @Override
    public boolean equals(@Nullable Object another) {
        if (this == another) {
            return true;
        }
        return another instanceof FileUploadStarted && equalTo(0, (FileUploadStarted) another);
    }

    private boolean equalTo(int synthetic, FileUploadStarted another) {
        return instant.equals(another.instant) && request.equals(another.request);
    }

    @Override
    public int hashCode() {
        int h = 5381;
        h += (h << 5) + instant.hashCode();
        h += (h << 5) + request.hashCode();
        return h;
    }

    @Override
    public String toString() {
        return "FileUploadStarted{instant=" + instant + ", request=" + request + "}";
    }

    public static UploadStarted create(Instant instant, FileTransferRequest request) {
        return new FileUploadStarted(instant, request);
    }
}
