/*
 * Callback that reports per-call stats for an endpoint, split into sent and received; NOOP
 * discards both kinds and suits cases where no metrics should be kept.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.metrics;

import com.torronix.enterprise.testdistribution.agent.obfuscated.rpc.RpcEndpoint;

public interface RpcStatsListener {

    RpcStatsListener NOOP = new RpcStatsListener() {

        @Override
        public void recordSent(RpcEndpoint<?, ?> descriptor, RpcStats stats) {
        }

        @Override
        public void recordReceived(RpcEndpoint<?, ?> descriptor, RpcStats stats) {
        }

    };

    void recordSent(RpcEndpoint<?, ?> descriptor, RpcStats stats);

    void recordReceived(RpcEndpoint<?, ?> descriptor, RpcStats stats);

}
