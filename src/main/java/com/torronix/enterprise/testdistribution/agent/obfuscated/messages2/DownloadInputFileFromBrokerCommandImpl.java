package com.torronix.enterprise.testdistribution.agent.obfuscated.messages2;

import com.esotericsoftware.kryo.kryo5.serializers.TaggedFieldSerializer;
import com.torronix.enterprise.testdistribution.agent.obfuscated.protocol.ContentHash;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;

import org.immutables.value.Generated;

@ParametersAreNonnullByDefault
@Generated(from = "DownloadInputFileFromBrokerCommand", generator = "Immutables")
@SuppressFBWarnings
@Immutable
final class DownloadInputFileFromBrokerCommandImpl implements DownloadInputFileFromBrokerCommand {
    @TaggedFieldSerializer.Tag(1) @com.esotericsoftware.kryo.serializers.TaggedFieldSerializer.Tag(value = 1, annexed = false)
    private final ContentHash hash;

    private DownloadInputFileFromBrokerCommandImpl() {
        this.hash = null;
    }

    private DownloadInputFileFromBrokerCommandImpl(ContentHash hash) {
        this.hash = Objects.requireNonNull(hash, "hash");
    }

    @Override
    public ContentHash getHash() {
        return hash;
    }

    @Override
    public boolean equals(@Nullable Object another) {
        if (this == another) return true;
        return another instanceof DownloadInputFileFromBrokerCommandImpl
                && equalTo(0, (DownloadInputFileFromBrokerCommandImpl) another);
    }

    private boolean equalTo(int synthetic, DownloadInputFileFromBrokerCommandImpl another) {
        return hash.equals(another.hash);
    }

    @Override
    public int hashCode() {
        int h = 5381;
        h += (h << 5) + hash.hashCode();
        return h;
    }

    @Override
    public String toString() {
        return "DownloadInputFileFromBrokerCommand{"
                + "hash=" + hash
                + "}";
    }

    public static DownloadInputFileFromBrokerCommand of(ContentHash hash) {
        return new DownloadInputFileFromBrokerCommandImpl(hash);
    }

}
