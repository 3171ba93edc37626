/*
 * Two interval kinds, written to and read from JSON as lowercase "all" and "day".
 */
package com.hcl.products.onetest.tam.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public enum IntervalType {

    @JsonProperty("all")
    ALL,

    @JsonProperty("day")
    DAY

}
