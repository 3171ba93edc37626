package com.hcl.products.onetest.gateway.web.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * The users that may read a secrets entry.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SecretsACLPage {

	/**
	 * content is null, not an empty list, when the answer lacks it.
	 */
	@JsonProperty("content")
	private List<User> content;

	public List<User> getContent() {
		return content;
	}
}
