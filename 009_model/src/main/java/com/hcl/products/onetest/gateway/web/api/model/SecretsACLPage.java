package com.hcl.products.onetest.gateway.web.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * The users that may read a secrets entry.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SecretsACLPage {

	@JsonProperty("content")
	private List<String> content;

	@JsonProperty("totalElements")
	private Long totalElements;

	public List<String> getContent() {
		return content;
	}

	public void setContent(List<String> content) {
		this.content = content;
	}

	public Long getTotalElements() {
		return totalElements;
	}

	public void setTotalElements(Long totalElements) {
		this.totalElements = totalElements;
	}
}
