/*
 * Jackson reads the "content" array of a search result into User objects and ignores every other
 * member; getContent returns that list.
 */
package com.hcl.products.onetest.gateway.web.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Users found by a search.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Users {

	@JsonProperty("content")
	private List<User> content;

	public List<User> getContent() {
		return content;
	}
}
