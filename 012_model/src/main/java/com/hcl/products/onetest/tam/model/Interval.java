/*
 * Holds one interval value and the asset data recorded for it, mapped to the JSON keys
 * interval_value and asset_data. Instances come only from the nested Builder. Code calls
 * builder(value), then addData for each item, then build(). Jackson calls the annotated
 * two-argument Builder constructor and then build(). equals and hashCode both use the value and
 * the list, so two intervals are equal only when their values match and they hold equal data in
 * the same order.
 */
package com.hcl.products.onetest.tam.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Interval has only a private constructor, so Jackson reads JSON into Builder and calls its build
 * method.
 */
@JsonDeserialize(builder = Interval.Builder.class)
public class Interval {

    private final String intervalValue;
    private final List<AssetData> assetDataList;

    private Interval(Builder builder) {
        intervalValue = builder.intervalValue;
        assetDataList = builder.assetDataList;
    }

    @JsonGetter("interval_value")
    public String getIntervalValue() {
        return intervalValue;
    }

    @JsonGetter("asset_data")
    public List<AssetData> getAssetDataList() {
        return assetDataList;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals so that equal intervals hash alike; list order
        // matters because List.hashCode depends on it.
        return Objects.hash(assetDataList, intervalValue);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        Interval other = (Interval) obj;
        return Objects.equals(assetDataList, other.assetDataList) && Objects.equals(intervalValue, other.intervalValue);
    }

    @Override
    public String toString() {
        // Example: value "d1" with no data prints as "Interval [d1, data=[]]".
        return String.format("Interval [%s, data=%s]", intervalValue, assetDataList);
    }

    public static Builder builder(String intervalValue) {
        return new Builder(intervalValue);
    }


    public static class Builder {
        private final String intervalValue;
        /**
         * Starts empty, so calling build() on a builder that never received addData yields an
         * empty list rather than null.
         */
        private final List<AssetData> assetDataList = new ArrayList<>();

        private Builder(String intervalValue) {
            this.intervalValue = intervalValue;
        }

        @JsonCreator
        Builder(
            @JsonProperty("interval_value") String intervalValue,
            @JsonProperty("asset_data") List<AssetData> data) {

            this.intervalValue = intervalValue;
            // A missing asset_data key reaches here as null, which leaves the list empty.
            if (data != null) {
                assetDataList.addAll(data);
            }
        }

        public Builder addData(AssetData assetData) {
            assetDataList.add(assetData);
            return this;
        }

        public Interval build() {
            return new Interval(this);
        }
    }
}
