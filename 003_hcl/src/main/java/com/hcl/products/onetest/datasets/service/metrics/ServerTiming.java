package com.hcl.products.onetest.datasets.service.metrics;

import javax.servlet.http.HttpServletResponse;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * A server timing is responsible for tracking local metrics (e.g. db time, proxy time) relevant for updating the
 * Server-Timing HTTP header
 */
public class ServerTiming implements IServerTiming {
    /** HTTP Header */
    public static final String SERVER_TIMING_HEADER = "Server-Timing";

    /**
     * Each entry is written as name;dur=millis, for example "total;dur=42".
     */
    private static final String SERVER_TIMING_HEADER_DUR = "dur=";

    /** Metrics started since the last dump */
    final List<Metric> metrics = new ArrayList<>();

    /**
     * Starts a new metric.
     */
    @Override
    public Metric start(final String name) {
        Metric metric = new Metric(name);
        metrics.add(metric);
        return metric;
    }

    /**
     * Dumps the metrics to the HTTP response header.
     */
    public void dump(final HttpServletResponse response, final String chainingHeaders) {
        // Metrics are joined with commas, for example "total;dur=42,db;dur=7". The list is empty
        // when nothing was started.
        String content =
            metrics.stream()
                .map(this::convert)
                .collect(Collectors.joining("," ));

        // chain headers
        String union = Stream.of(chainingHeaders, content)
            .filter(s -> s != null && !s.isEmpty()).collect(Collectors.joining(" "));

        // When there is neither an incoming header nor any metric, no header is added at all.
        if (!union.isEmpty()) {
            response.addHeader(SERVER_TIMING_HEADER, union);
        }

        // reset
        metrics.clear();
    }

    /**
     * A metric that was never stopped is written by name alone, with no duration.
     */
    String convert(final Metric metric) {
        Duration duration = metric.getDuration();

        String durPart = Optional
            .ofNullable(duration)
            .map(d -> ";" + SERVER_TIMING_HEADER_DUR + d.toMillis())
            .orElse("");

        return metric.getName() + durPart;
    }

}
