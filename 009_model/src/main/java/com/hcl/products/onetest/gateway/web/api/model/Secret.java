/*
 * Binds only value from the answer. Any other field is dropped by ignoreUnknown, and a missing
 * value stays null.
 */
package com.hcl.products.onetest.gateway.web.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One value of a secrets entry.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Secret {

	@JsonProperty("value")
	private String value;

	public String getValue() {
		return value;
	}
}
