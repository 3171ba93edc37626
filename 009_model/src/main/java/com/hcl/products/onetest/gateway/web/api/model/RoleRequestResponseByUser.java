package com.hcl.products.onetest.gateway.web.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Outcome of a bulk role request for one user.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RoleRequestResponseByUser {

	@JsonProperty("userId")
	private String userId;

	@JsonProperty("role")
	private RoleType role;

	@JsonProperty("status")
	private Integer status;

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

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}
}
