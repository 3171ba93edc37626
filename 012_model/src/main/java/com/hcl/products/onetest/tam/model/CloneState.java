/*
 * Five clone states, each written to and read from JSON under its lowercase name, such as
 * "not_cloned".
 */
package com.hcl.products.onetest.tam.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public enum CloneState {
	@JsonProperty("cloning")
	CLONING,
	
	@JsonProperty("cloned")
	CLONED,
	
	@JsonProperty("updating")
	UPDATING,
	
	@JsonProperty("removing")
	REMOVING,
	
	@JsonProperty("not_cloned")
	NOT_CLONED;
}
