/*
 * Lists statistic kinds; Jackson reads and writes COUNT as the string count.
 */
package com.hcl.products.onetest.tam.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public enum StatisticType {
	@JsonProperty("count") COUNT;
}
