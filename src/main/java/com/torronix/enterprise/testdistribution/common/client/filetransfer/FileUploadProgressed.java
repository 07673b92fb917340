package com.torronix.enterprise.testdistribution.common.client.filetransfer;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.time.Instant;
import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;

import org.immutables.value.Generated;

@ParametersAreNonnullByDefault
@Generated(from = "FileUploadProgressed", generator = "Immutables")
@SuppressFBWarnings
@Immutable
final class FileUploadProgressed implements UploadProgressed {
    private final Instant instant;
    private final FileTransferRequest request;
    private final long transferredBytes;
    private final long totalBytes;

    private FileUploadProgressed() {
        instant = null;
        request = null;
        transferredBytes = 0L;
        totalBytes = 0L;
    }

    private FileUploadProgressed(Instant instant, FileTransferRequest request, long transferredBytes, long totalBytes) {
        this.instant = Objects.requireNonNull(instant, "instant");
        this.request = Objects.requireNonNull(request, "request");
        this.transferredBytes = transferredBytes;
        this.totalBytes = totalBytes;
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
    public long transferredBytes() {
        return transferredBytes;
    }

    @Override
    public long totalBytes() {
        return totalBytes;
    }

    @Override
    public boolean equals(@Nullable Object another) {
        if (this == another) {
            return true;
        }
        return another instanceof FileUploadProgressed && equalTo(0, (FileUploadProgressed) another);
    }

    private boolean equalTo(int synthetic, FileUploadProgressed another) {
        return instant.equals(another.instant) && request.equals(another.request)
                && transferredBytes == another.transferredBytes && totalBytes == another.totalBytes;
    }

    @Override
    public int hashCode() {
        int h = 5381;
        h += (h << 5) + instant.hashCode();
        h += (h << 5) + request.hashCode();
        h += (h << 5) + Long.hashCode(transferredBytes);
        h += (h << 5) + Long.hashCode(totalBytes);
        return h;
    }

    @Override
    public String toString() {
        return "FileUploadProgressed{instant=" + instant + ", request=" + request + ", transferredBytes="
                + transferredBytes + ", totalBytes=" + totalBytes + "}";
    }

    public static UploadProgressed create(Instant instant, FileTransferRequest request, long transferredBytes, long totalBytes) {
        return new FileUploadProgressed(instant, request, transferredBytes, totalBytes);
    }
}
