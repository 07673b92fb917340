package com.torronix.enterprise.testdistribution.agent.obfuscated.messages2;

import com.esotericsoftware.kryo.kryo5.serializers.TaggedFieldSerializer;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;

import org.immutables.value.Generated;

@Generated(
    from = "UpdateAuthTokenCommand",
    generator = "Immutables"
)
@ParametersAreNonnullByDefault
@SuppressFBWarnings
@Immutable
final class UpdateAuthTokenCommandImpl implements UpdateAuthTokenCommand {

    @TaggedFieldSerializer.Tag(1)
    @com.esotericsoftware.kryo.serializers.TaggedFieldSerializer.Tag(value = 1, annexed = false)
    private final String token;

    // Used by the serializer when reading an instance
    private UpdateAuthTokenCommandImpl() {
        token = null;
    }

    private UpdateAuthTokenCommandImpl(String token) {
        this.token = java.util.Objects.requireNonNull(token, "token");
    }

    /**
     * authentication token
     */
    @Override
    public String getToken() {
        return token;
    }

    @Override
    public boolean equals(@Nullable Object another) {
        if (this == another) {
            return true;
        }
        return another instanceof UpdateAuthTokenCommandImpl
            && equalTo(0, (UpdateAuthTokenCommandImpl) another);
    }

    private boolean equalTo(int synthetic, UpdateAuthTokenCommandImpl another) {
        return token.equals(another.token);
    }

    /**
     * @return A computed hash code from attributes: {@code token}.
     */
    @Override
    public int hashCode() {
        int h = 5381;
        h += (h << 5) + token.hashCode();
        return h;
    }

    /**
     * Prints the immutable value {@code UpdateAuthTokenCommand}.
     * Note: 'token' is redacted and therefore not printed.
     * @return A string representation of the value
     */
    @Override
    public String toString() {
        return "UpdateAuthTokenCommand{"
            + "token=<redacted>"
            + "}";
    }

    /**
     * Construct a new immutable {@code UpdateAuthTokenCommand} instance.
     * @param token authentication token
     * @return An immutable instance of UpdateAuthTokenCommand
     */
    public static UpdateAuthTokenCommand of(String token) {
        return new UpdateAuthTokenCommandImpl(token);
    }

}
