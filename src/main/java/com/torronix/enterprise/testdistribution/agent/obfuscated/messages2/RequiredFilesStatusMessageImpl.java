package com.torronix.enterprise.testdistribution.agent.obfuscated.messages2;

import com.esotericsoftware.kryo.kryo5.serializers.TaggedFieldSerializer;
import com.torronix.enterprise.testdistribution.agent.obfuscated.protocol.ContentHash;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;

import org.immutables.value.Generated;

@ParametersAreNonnullByDefault
@Generated(from = "RequiredFilesStatusMessage", generator = "Immutables")
@SuppressFBWarnings
@Immutable
final class RequiredFilesStatusMessageImpl implements RequiredFilesStatusMessage {
    @TaggedFieldSerializer.Tag(1) @com.esotericsoftware.kryo.serializers.TaggedFieldSerializer.Tag(value = 1, annexed = false)
    private final Set<ContentHash> missingFiles;
    @TaggedFieldSerializer.Tag(2) @com.esotericsoftware.kryo.serializers.TaggedFieldSerializer.Tag(value = 2, annexed = false)
    private final Set<ContentHash> presentFiles;

    private RequiredFilesStatusMessageImpl() {
        this.missingFiles = null;
        this.presentFiles = null;
    }

    private RequiredFilesStatusMessageImpl(Iterable<? extends ContentHash> missingFiles, Iterable<? extends ContentHash> presentFiles) {
        this.missingFiles = createUnmodifiableSet(createSafeList(missingFiles, true, false));
        this.presentFiles = createUnmodifiableSet(createSafeList(presentFiles, true, false));
    }

    @Override
    public Set<ContentHash> getMissingFiles() {
        return missingFiles;
    }

    @Override
    public Set<ContentHash> getPresentFiles() {
        return presentFiles;
    }

    @Override
    public boolean equals(@Nullable Object another) {
        if (this == another) return true;
        return another instanceof RequiredFilesStatusMessageImpl
                && equalTo(0, (RequiredFilesStatusMessageImpl) another);
    }

    private boolean equalTo(int synthetic, RequiredFilesStatusMessageImpl another) {
        return missingFiles.equals(another.missingFiles)
                && presentFiles.equals(another.presentFiles);
    }

    @Override
    public int hashCode() {
        int h = 5381;
        h += (h << 5) + missingFiles.hashCode();
        h += (h << 5) + presentFiles.hashCode();
        return h;
    }

    @Override
    public String toString() {
        return "RequiredFilesStatusMessage{"
                + "missingFiles=" + missingFiles
                + ", presentFiles=" + presentFiles
                + "}";
    }

    public static RequiredFilesStatusMessage of(Set<ContentHash> missingFiles, Set<ContentHash> presentFiles) {
        return of((Iterable<? extends ContentHash>) missingFiles, (Iterable<? extends ContentHash>) presentFiles);
    }

    public static RequiredFilesStatusMessage of(Iterable<? extends ContentHash> missingFiles, Iterable<? extends ContentHash> presentFiles) {
        return new RequiredFilesStatusMessageImpl(missingFiles, presentFiles);
    }

    private static <T> List<T> createSafeList(Iterable<? extends T> iterable, boolean checkNulls, boolean skipNulls) {
        ArrayList<T> list;
        if (iterable instanceof Collection<?>) {
            int size = ((Collection<?>) iterable).size();
            if (size == 0) return Collections.emptyList();
            list = new ArrayList<>();
        } else {
            list = new ArrayList<>();
        }
        for (T element : iterable) {
            if (skipNulls && element == null) continue;
            if (checkNulls) Objects.requireNonNull(element, "element");
            list.add(element);
        }
        return list;
    }

    private static <T> Set<T> createUnmodifiableSet(List<T> list) {
        switch(list.size()) {
            case 0: return Collections.emptySet();
            case 1: return Collections.singleton(list.get(0));
            default:
                Set<T> set = new LinkedHashSet<>(list.size());
                set.addAll(list);
                return Collections.unmodifiableSet(set);
        }
    }

}
