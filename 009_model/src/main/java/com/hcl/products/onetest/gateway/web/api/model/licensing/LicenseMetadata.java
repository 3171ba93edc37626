/*
 * Pairs a license feature with its expiry instant; Jackson reads it as LicenseMetadataImpl, so the
 * JSON needs no type field.
 */
package com.hcl.products.onetest.gateway.web.api.model.licensing;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.time.Instant;

import javax.validation.constraints.NotNull;

@JsonDeserialize(as=LicenseMetadataImpl.class)
public interface LicenseMetadata {

	@JsonGetter("expiration")
	@NotNull
	Instant expiration();

	@JsonGetter("feature")
	@NotNull
	LicenseFeature feature();

}
