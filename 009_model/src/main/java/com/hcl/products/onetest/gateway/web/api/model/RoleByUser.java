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

	/**
	 * Returns this so a request reads as new RoleByUser().userId(..).role(..).
	 */
	public RoleByUser userId(String userId) {
		this.userId = userId;
		return this;
	}

	public RoleByUser role(RoleType role) {
		this.role = role;
		return this;
	}
}
