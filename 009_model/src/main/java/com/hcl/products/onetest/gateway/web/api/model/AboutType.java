package com.hcl.products.onetest.gateway.web.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * What the gateway tells about itself (GET /rest/about).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AboutType {

	/**
	 * Only name is mapped; other fields such as version are dropped on read.
	 */
	@JsonProperty("name")
	private String name;

	public String getName() {
		return name;
	}
}
