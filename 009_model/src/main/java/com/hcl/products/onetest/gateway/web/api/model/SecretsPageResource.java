/*
 * Binds only content, so a totalElements in the answer, as in the client test, is dropped. A
 * missing content leaves null rather than an empty list.
 */
package com.hcl.products.onetest.gateway.web.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * One page of secrets entries.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SecretsPageResource {

	@JsonProperty("content")
	private List<SecretsResource> content;

	public List<SecretsResource> getContent() {
		return content;
	}
}
