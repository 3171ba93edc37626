package com.hcl.products.onetest.datasets.service.metrics;

/**
 * The proxy in MetricsConfig is built on this interface, so any method added here gets forwarded
 * to the timing of the current thread.
 */
public interface IServerTiming {
    /**
     * Starts a new metric.
     */
    Metric start(String name);
}
