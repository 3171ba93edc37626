/*
 * Lists the licensable features and gives each one the lower-camel string Jackson writes for it.
 */
package com.hcl.products.onetest.gateway.web.api.model.licensing;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum LicenseFeature {

	USER("user"),
	NAMED_USER("namedUser"), 
	FLOATING_USER("floatingUser"),
	CVS("cvs"),
	STUDIO("studio");

	private final String id;

	private LicenseFeature(String id) {
		this.id = id;
	}

	@JsonValue
	@Override
	public String toString() {
		return id;
	}

	/**
	 * Matching ignores case, so "NamedUser" yields NAMED_USER. Unknown or null input yields null
	 * rather than an error.
	 */
	@JsonCreator
	public final static LicenseFeature from(String id) {
		for (LicenseFeature f : LicenseFeature.values()) {
			if (f.id.equalsIgnoreCase(id))
				return f;
		}
		return null;
	}

}
