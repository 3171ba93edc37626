package com.hcl.products.onetest.gateway.web.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Outcome of a bulk role request for one user: the HTTP status of that user's part.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RoleRequestResponseByUser {

	@JsonProperty("userId")
	private String userId;

	@JsonProperty("role")
	private RoleType role;

	/**
	 * Each user gets a status of their own, e.g. 404 for one user inside an HTTP 200 answer.
	 */
	@JsonProperty("status")
	private Integer status;

	public String getUserId() {
		return userId;
	}

	public RoleType getRole() {
		return role;
	}

	public Integer getStatus() {
		return status;
	}
}
