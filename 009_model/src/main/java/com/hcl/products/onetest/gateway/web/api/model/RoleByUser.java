package com.hcl.products.onetest.gateway.web.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A role asked for one user, in a bulk role request.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RoleByUser {

	@JsonProperty("userId")
	private String userId;

	@JsonProperty("role")
	private RoleType role;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public RoleType getRole() {
		return role;
	}

	public void setRole(RoleType role) {
		this.role = role;
	}
}
