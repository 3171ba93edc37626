/*
 * Binds only the project's id into the private field; ignoreUnknown drops every other field of the
 * answer.
 */
package com.hcl.products.onetest.gateway.web.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A project of the gateway.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Project {

	@JsonProperty("id")
	private String id;

	public String getId() {
		return id;
	}
}
