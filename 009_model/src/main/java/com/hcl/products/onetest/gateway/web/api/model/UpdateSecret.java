/*
 * Holds one secret's new value, serialized as "value"; value(...) sets it and returns this so
 * calls can chain.
 */
package com.hcl.products.onetest.gateway.web.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * New value of one secret.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UpdateSecret {

	@JsonProperty("value")
	private String value;

	public UpdateSecret value(String value) {
		this.value = value;
		return this;
	}
}
