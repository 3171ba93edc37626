package com.hcl.products.onetest.gateway.web.api.model.space;

/**
 * Permission a user holds in a space.
 */
public enum SpacePermission {
	/**
	 * Jackson's default enum mapping uses these names as the JSON values.
	 */
	READ, WRITE, ADMIN;
}
