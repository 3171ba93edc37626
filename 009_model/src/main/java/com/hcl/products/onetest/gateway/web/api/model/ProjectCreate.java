/*
 * Request body carrying only the new project's name, which Jackson writes from the annotated
 * private field without a getter.
 */
package com.hcl.products.onetest.gateway.web.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Body of a project creation.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProjectCreate {

	@JsonProperty("name")
	private String name;

	public void setName(String name) {
		this.name = name;
	}
}
