package com.hcl.products.onetest.gateway.web.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * One page of the members of a project.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProjectMembers {

	/**
	 * Null, not an empty list, when the answer has no content array.
	 */
	@JsonProperty("content")
	private List<User> content;

	public List<User> getContent() {
		return content;
	}
}
