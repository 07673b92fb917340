/*
 * Holds the initial delay and repeat period for progress reporting as an Immutables value;
 * defaults() gives three seconds for both, and of builds other values, rejecting null arguments.
 */
package com.torronix.enterprise.testdistribution.agent.obfuscated.config;

import java.time.Duration;

import org.immutables.value.Value;

@Value.Immutable
public interface ReporterConfig {

    Duration DEFAULT_INITIAL_DELAY = Duration.ofSeconds(3);
    Duration DEFAULT_PERIOD = Duration.ofSeconds(3);

    static ReporterConfig defaults()  {
        return ImmutableReporterConfig.of(DEFAULT_INITIAL_DELAY, DEFAULT_PERIOD);
    }

    static ReporterConfig of(Duration initialDelay, Duration period)  {
        return ImmutableReporterConfig.of(initialDelay, period);
    }

    Duration initialDelay();

    Duration period();

}
