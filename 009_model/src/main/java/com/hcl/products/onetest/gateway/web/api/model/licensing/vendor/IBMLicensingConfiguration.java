/*
 * Immutable licensing configuration holding server, bvtMode and a floatingUsers count, bound by
 * Jackson through the annotated constructor. JsonDeserializer.None keeps the LicenseConfiguration
 * deserializer from applying when this class is read directly. Equality and hashing cover all
 * three fields.
 */
package com.hcl.products.onetest.gateway.web.api.model.licensing.vendor;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.hcl.products.onetest.gateway.web.api.model.licensing.LicenseConfiguration;

import java.util.Objects;

/**
 * Licensing through an IBM license server, with the number of floating users it serves.
 */
@JsonDeserialize(using = JsonDeserializer.None.class)
public final class IBMLicensingConfiguration implements LicenseConfiguration {

	private final String server;
	private final boolean bvtMode;
	/**
	 * Boxed so that an absent count stays null instead of becoming 0.
	 */
	private final Integer floatingUsers;

	@JsonCreator
	public IBMLicensingConfiguration(@JsonProperty("server") String server, @JsonProperty("bvtMode") boolean bvtMode,
			@JsonProperty("floatingUsers") Integer floatingUsers) {
		this.server = server;
		this.bvtMode = bvtMode;
		this.floatingUsers = floatingUsers;
	}

	@Override
	public String server() {
		return server;
	}

	@Override
	public boolean bvtMode() {
		return bvtMode;
	}

	@JsonGetter("floatingUsers")
	public Integer floatingUsers() {
		return floatingUsers;
	}

	@Override
	public int hashCode() {
		return Objects.hash(server, bvtMode, floatingUsers);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		IBMLicensingConfiguration other = (IBMLicensingConfiguration) obj;
		// floatingUsers is compared with Objects.equals because it may be null on either side.
		return Objects.equals(server, other.server) && bvtMode == other.bvtMode
				&& Objects.equals(floatingUsers, other.floatingUsers);
	}
}
