/*
 * Turns per-call RpcStats into Dropwizard metrics. Each sent or received call is recorded twice:
 * once into an aggregate group named rpc.all, which both directions share, and once into a group
 * for that endpoint and direction. The per-endpoint group is created on first use and cached in a
 * concurrent map. A group holds histograms of sent body size, received body size and duration in
 * milliseconds, plus a meter of failed calls.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.metrics;

import com.codahale.metrics.Histogram;
import com.codahale.metrics.Meter;
import com.codahale.metrics.MetricRegistry;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.torronix.enterprise.testdistribution.agent.obfuscated.rpc.RpcEndpoint;
import com.torronix.enterprise.testdistribution.agent.obfuscated.f.Preconditions;
import com.torronix.ratpack.metrics.MetricsUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A singleton, so there is one cache and one rpc.all group instead of one per injection.
 */
@Singleton
final class RpcMetricsRecorder implements RpcStatsListener {

    private final MetricRegistry registry;

    private final RpcMetrics allMetrics;

    /**
     * Entries are never removed, so there is one group for each endpoint ever seen in this
     * direction.
     */
    private final Map<RpcEndpoint<?, ?>, RpcMetrics> sentMetricsByDescriptor = new ConcurrentHashMap<>();

    private final Map<RpcEndpoint<?, ?>, RpcMetrics> receivedMetricsByDescriptor = new ConcurrentHashMap<>();

    @Inject
    RpcMetricsRecorder(MetricRegistry registry) {
        this.registry = registry;
        this.allMetrics = new RpcMetrics(registry, "rpc.all");
    }

    @Override
    public void recordSent(RpcEndpoint<?, ?> descriptor, RpcStats stats) {
        allMetrics.record(stats);
        // ConcurrentHashMap.computeIfAbsent runs sentMetrics at most once per key, so concurrent
        // first calls for an endpoint share one group.
        sentMetricsByDescriptor.computeIfAbsent(descriptor, this::sentMetrics).record(stats);
    }

    @Override
    public void recordReceived(RpcEndpoint<?, ?> descriptor, RpcStats stats) {
        allMetrics.record(stats);
        receivedMetricsByDescriptor.computeIfAbsent(descriptor, this::receivedMetrics).record(stats);
    }

    private RpcMetrics sentMetrics(RpcEndpoint<?, ?> descriptor) {
        return new RpcMetrics(registry, metricName(descriptor, true));
    }

    private RpcMetrics receivedMetrics(RpcEndpoint<?, ?> descriptor) {
        return new RpcMetrics(registry, metricName(descriptor, false));
    }

    /**
     * For example, a received call yields the prefix "rpc.received." followed by the endpoint's
     * fullPath, and its duration histogram is that prefix plus ".duration".
     */
    private String metricName(RpcEndpoint<?, ?> descriptor, boolean sent) {
        String sentOrReceived = sent ? ".sent." : ".received.";
        return "rpc" + sentOrReceived + descriptor.fullPath;
    }

    private static final class RpcMetrics {

        private final Histogram sentBodySizeHistogram;
        private final Histogram receivedBodySizeHistogram;
        private final Meter failedMeter;
        private final Histogram durationHistogram;

        private RpcMetrics(MetricRegistry registry, String prefix) {
            this.sentBodySizeHistogram = MetricsUtil.registerHistogram(registry, prefix + ".sentBodySize");
            this.receivedBodySizeHistogram = MetricsUtil.registerHistogram(registry, prefix + ".receivedBodySize");
            this.failedMeter = registry.meter(prefix + ".failed");
            this.durationHistogram = MetricsUtil.registerHistogram(registry, prefix + ".duration");
        }

        /**
         * Negative sizes and durations are treated as absent and skipped, so stats with
         * sentBodySize -1 still record their received size, duration and failure.
         */
        public void record(RpcStats stats) {
            long sentBodySize = stats.sentBodySize;
            if (sentBodySize >= 0) {
                sentBodySizeHistogram.update(sentBodySize);
            }
            long receivedBodySize = stats.receivedBodySize;
            if (receivedBodySize >= 0) {
                receivedBodySizeHistogram.update(receivedBodySize);
            }
            if (stats.failed) {
                failedMeter.mark();
            }
            long durationMillis = stats.duration.toMillis();
            if (durationMillis >= 0) {
                durationHistogram.update(Preconditions.checkNotNegative(durationMillis, "stats.duration"));
            }
        }

    }
}
