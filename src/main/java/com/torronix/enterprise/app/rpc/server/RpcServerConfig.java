package com.torronix.enterprise.app.rpc.server;

import com.torronix.enterprise.immutables.Defaultable;
import com.torronix.enterprise.immutables.Immutable;
import com.torronix.enterprise.immutables.ImmutableBuilder;
import com.torronix.obfuscation.Keep;

import java.time.Duration;

@Keep
@Defaultable
public interface RpcServerConfig extends Immutable<RpcServerConfig, ImmutableRpcServerConfig, ImmutableRpcServerConfig.Builder> {

    /**
     * Together with the two limits below and the heartbeat interval, meant for the server-sent
     * event buffering of event-stream responses; RpcHandler on Ratpack 1.9 sends each event as it
     * comes and applies none of them.
     */
    default Duration eventStreamBufferWindow() {
        return Duration.ofMillis(500);
    }

    default int eventStreamBufferEvents() {
        return 512;
    }

    default int eventStreamBufferBytes() {
        // 56 * 1024 = 57,344 bytes of buffered event data.
        return 56 * 1024;
    }

    default Duration streamHeartbeatIdleInterval() {
        return Duration.ofSeconds(3);
    }

    /**
     * RpcErrorHandler logs at most one error per session key within this interval.
     */
    default Duration maxPerSessionErrorLogFrequency() {
        return Duration.ofMinutes(5);
    }

    interface ConfigBuilder extends ImmutableBuilder<RpcServerConfig, ImmutableRpcServerConfig.Builder> {
    }

}
