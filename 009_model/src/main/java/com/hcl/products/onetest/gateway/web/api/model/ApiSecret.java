package com.hcl.products.onetest.gateway.web.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One value of a secrets entry, as the secrets API answers it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ApiSecret {

	/**
	 * Both fields stay null when the answer lacks them; unknown fields are ignored.
	 */
	@JsonProperty("key")
	private String key;

	@JsonProperty("value")
	private String value;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
