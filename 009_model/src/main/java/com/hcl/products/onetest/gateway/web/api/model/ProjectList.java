package com.hcl.products.onetest.gateway.web.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * One page of projects.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProjectList {

	@JsonProperty("content")
	private List<Project> content;

	@JsonProperty("totalElements")
	private Long totalElements;

	public List<Project> getContent() {
		return content;
	}

	public void setContent(List<Project> content) {
		this.content = content;
	}

	public Long getTotalElements() {
		return totalElements;
	}

	public void setTotalElements(Long totalElements) {
		this.totalElements = totalElements;
	}
}
