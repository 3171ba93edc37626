/*
 * Keeps only the total count from a page answer. A Long lets a missing totalElements stay null
 * rather than zero.
 */
package com.hcl.products.onetest.gateway.web.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One page of projects.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProjectList {

	@JsonProperty("totalElements")
	private Long totalElements;

	public Long getTotalElements() {
		return totalElements;
	}
}
