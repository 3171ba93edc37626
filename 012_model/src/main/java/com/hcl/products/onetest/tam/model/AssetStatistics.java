/*
 * Holds one set of asset statistics: a statistic type, an interval type, a composition and an
 * ordered list of intervals that can keep growing through addInterval after construction. Jackson
 * builds it through the package-private creator, which copies any given intervals into the
 * object's own list.
 */
package com.hcl.products.onetest.tam.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AssetStatistics {

    public static final String NEW_ASSET = "new";

    public static final String MODIFIED_ASSET = "modified";

    public static final String DELETED_ASSET = "deleted";

    private final StatisticType statType;

    private final IntervalType intervalType;

    private final Composition composition;

    private final List<Interval> intervals = new ArrayList<>();

    public AssetStatistics(StatisticType statType, IntervalType intervalType, Composition composition) {
        // Starts with no intervals; the empty list is only read from, so later addInterval calls
        // work on the object's own ArrayList.
        this(statType, intervalType, composition, Collections.emptyList());
    }

    @JsonCreator
    AssetStatistics(@JsonProperty("stat_type") StatisticType statType,
        @JsonProperty("interval_type") IntervalType intervalType,
        @JsonProperty("composition") Composition composition,
        @JsonProperty("intervals") List<Interval> intervals) {
        this.statType = statType;
        this.intervalType = intervalType;
        this.composition = composition;
        // A JSON body without "intervals" passes null here, which leaves the list empty.
        if (intervals != null) {
            this.intervals.addAll(intervals);
        }
    }

    public void addInterval(Interval interval) {
        this.intervals.add(interval);
    }

    @JsonGetter("stat_type")
    public StatisticType getStatType() {
        return statType;
    }

    @JsonGetter("interval_type")
    public IntervalType getIntervalType() {
        return intervalType;
    }

    @JsonGetter("intervals")
    public List<Interval> getIntervals() {
        // Returns the live list, so changes a caller makes through it show up in later reads and
        // in serialization.
        return intervals;
    }

    @JsonGetter("composition")
    public Composition composition() {
        return composition;
    }
}
