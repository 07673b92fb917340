package com.torronix.ratpack.metrics;

import com.codahale.metrics.Histogram;
import com.codahale.metrics.MetricRegistry;

public final class MetricsUtil {

    private MetricsUtil() {}

    /**
     * Returns the histogram of that name, registering it first if the registry has none.
     */
    public static Histogram registerHistogram(MetricRegistry registry, String name) {
        return registry.histogram(name);
    }

}
