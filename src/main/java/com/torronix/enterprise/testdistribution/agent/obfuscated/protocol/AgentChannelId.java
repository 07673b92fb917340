/*
 * Wraps a channel number stored as an unsigned 16-bit short, rejects negative values when
 * constructed, and returns the number as a non-negative int; equality and hashing both use the
 * stored short.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.protocol;

import com.esotericsoftware.kryo.kryo5.serializers.TaggedFieldSerializer;

import com.torronix.enterprise.testdistribution.agent.obfuscated.f.Preconditions;
import com.torronix.enterprise.testdistribution.agent.obfuscated.serialization.SerializerMarker;
import com.torronix.enterprise.testdistribution.agent.obfuscated.util.UnsignedShorts;

public class AgentChannelId {

    @TaggedFieldSerializer.Tag(1)
    @com.esotericsoftware.kryo.serializers.TaggedFieldSerializer.Tag(1)
    private final short value;

    public static AgentChannelId of(int value) {
        return new AgentChannelId(value);
    }

    @SerializerMarker
    private AgentChannelId() {this(0);}

    private AgentChannelId(int value) {
        this.value = UnsignedShorts.toShort(Preconditions.checkNotNegative(value, "value"));
    }

    public int value() {return UnsignedShorts.toInt(value);}

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AgentChannelId channelId = (AgentChannelId) o;
        return value == channelId.value;
    }

    @Override
    public int hashCode() {
        // Returns the raw signed short, so ids above 32767 hash to negative numbers; this still
        // agrees with equals, which compares the same short.
        return value;
    }

    @Override
    public String toString() {
        return "ChannelId{" + value() + "}";
    }
}
