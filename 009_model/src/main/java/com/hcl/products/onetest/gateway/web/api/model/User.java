/*
 * Jackson fills the id and username fields from JSON and skips unknown members; the two getters
 * only read them back, since there are no setters.
 */
package com.hcl.products.onetest.gateway.web.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A user known to the gateway.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class User {

	@JsonProperty("id")
	private String id;

	@JsonProperty("username")
	private String username;

	public String getId() {
		return id;
	}

	public String getUsername() {
		return username;
	}
}
