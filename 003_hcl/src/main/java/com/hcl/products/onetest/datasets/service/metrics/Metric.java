package com.hcl.products.onetest.datasets.service.metrics;

import java.time.Duration;
import java.time.Instant;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A metric starts upon construction and terminates upon a call to {@link Metric#stop()}.
 */
public class Metric {
    private static final Logger LOGGER = LoggerFactory.getLogger(Metric.class);

    private final String name;
    private final Instant startTime;
    /**
     * This stays null until stop() is called, and a null duration means the header entry has no
     * "dur" part.
     */
    private Duration duration;

    public Metric(final String name) {
        this.name = name;
        this.startTime = Instant.now();
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the duration, or null if the metric has not been stopped yet
     */
    public Duration getDuration() {
        return duration;
    }

    public Instant getStartTime() {
        return startTime;
    }

    /**
     * Stops the metric.
     */
    public void stop() {
        // A second stop() logs a warning and keeps the first duration.
        if (duration != null) {
            LOGGER.warn("Metric [{}] was already stopped!", name);
        } else {
            duration = Duration.between(startTime, Instant.now());
        }
    }
}
