/*
 * Progress of a commit's dependency calculation. Commit.Builder defaults it to NOT_CALCULATED.
 */
package com.hcl.products.onetest.tam.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public enum DependencyState {
	@JsonProperty("not_calculated")
	NOT_CALCULATED,
	
	@JsonProperty("calculating")
	CALCULATING,

	@JsonProperty("calculated")
	CALCULATED
}
