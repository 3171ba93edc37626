package com.hcl.products.onetest.gateway.web.api.model.extension;

import com.fasterxml.jackson.annotation.JsonCreator;

/**
 * Status of an add-on.
 */
public enum ExtensionStatus {
	ENABLED, DISABLED;

	/**
	 * Takes the constant name, for example "DISABLED"; anything else throws
	 * IllegalArgumentException.
	 */
	@JsonCreator
	public static ExtensionStatus fromValue(String name) {
		// Matching is case-sensitive, so "enabled" throws. A null name throws
		// NullPointerException.
		return valueOf(name);
	}
}
