package com.hcl.products.onetest.gateway.web.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Body of a partial project update; a null field is left unchanged.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProjectUpdate {

	@JsonProperty("name")
	private String name;

	@JsonProperty("archived")
	private Boolean archived;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Boolean getArchived() {
		return archived;
	}

	public void setArchived(Boolean archived) {
		this.archived = archived;
	}
}
