/*
 * Immutable licensing configuration holding server, bvtMode and autoRegistration, bound by Jackson
 * through the annotated constructor. JsonDeserializer.None keeps the LicenseConfiguration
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
 * Licensing through an HCL FlexNet license server; told apart from the IBM form by its
 * "autoRegistration" member.
 */
@JsonDeserialize(using = JsonDeserializer.None.class)
public final class HCLFNLicensingConfiguration implements LicenseConfiguration {

	private final String server;
	private final boolean bvtMode;
	private final boolean autoRegistration;

	@JsonCreator
	public HCLFNLicensingConfiguration(@JsonProperty("server") String server, @JsonProperty("bvtMode") boolean bvtMode,
			@JsonProperty("autoRegistration") boolean autoRegistration) {
		this.server = server;
		this.bvtMode = bvtMode;
		this.autoRegistration = autoRegistration;
	}

	@Override
	public String server() {
		return server;
	}

	@Override
	public boolean bvtMode() {
		return bvtMode;
	}

	/**
	 * server and bvtMode come from LicenseConfiguration; autoRegistration is serialized only
	 * through this explicit getter.
	 */
	@JsonGetter("autoRegistration")
	public boolean autoRegistration() {
		return autoRegistration;
	}

	@Override
	public int hashCode() {
		return Objects.hash(server, bvtMode, autoRegistration);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		HCLFNLicensingConfiguration other = (HCLFNLicensingConfiguration) obj;
		// The booleans compare with ==, and the nullable server compares with Objects.equals.
		return Objects.equals(server, other.server) && bvtMode == other.bvtMode
				&& autoRegistration == other.autoRegistration;
	}
}
