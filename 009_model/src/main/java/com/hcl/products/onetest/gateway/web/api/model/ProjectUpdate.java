/*
 * Partial-update body. In the client test, setting name to "q" sends exactly {"name":"q"} in the
 * PATCH.
 */
package com.hcl.products.onetest.gateway.web.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Body of a partial project update.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProjectUpdate {

	@JsonProperty("name")
	private String name;

	public void setName(String name) {
		this.name = name;
	}
}
