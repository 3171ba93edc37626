package com.hcl.products.onetest.gateway.web.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Metadata of a secrets entry (its values are read one by one).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SecretsResource {

	/**
	 * Only id and name are mapped; a type in the answer is ignored.
	 */
	@JsonProperty("id")
	private String id;

	@JsonProperty("name")
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
