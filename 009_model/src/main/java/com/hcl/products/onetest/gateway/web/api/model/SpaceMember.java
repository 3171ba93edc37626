/*
 * One entry of a space members page. Permissions arrive as a JSON array of SpacePermission names,
 * such as ["WRITE"], and are bound into a Set, so duplicates collapse.
 */
package com.hcl.products.onetest.gateway.web.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.hcl.products.onetest.gateway.web.api.model.space.SpacePermission;

import java.util.Set;

/**
 * A member of a space with the permissions held there.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SpaceMember {

	@JsonProperty("userId")
	private String userId;

	@JsonProperty("permissions")
	private Set<SpacePermission> permissions;

	public String getUserId() {
		return userId;
	}

	public Set<SpacePermission> getPermissions() {
		return permissions;
	}
}
