package com.hcl.products.onetest.gateway.web.api.model;

/**
 * Role of a user in a project or a space.
 */
public enum RoleType {
	/**
	 * Names travel in JSON and query strings, e.g. role=OWNER.
	 */
	OWNER, MEMBER;
}
