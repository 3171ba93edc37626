package com.hcl.products.onetest.gateway.web.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * One page of the members of a project.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProjectMembers {

	@JsonProperty("content")
	private List<User> content;

	@JsonProperty("totalElements")
	private Long totalElements;

	public List<User> getContent() {
		return content;
	}

	public void setContent(List<User> content) {
		this.content = content;
	}

	public Long getTotalElements() {
		return totalElements;
	}

	public void setTotalElements(Long totalElements) {
		this.totalElements = totalElements;
	}
}
