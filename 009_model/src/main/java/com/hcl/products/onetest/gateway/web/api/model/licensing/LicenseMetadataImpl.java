/*
 * Immutable value form of LicenseMetadata that Jackson builds through the annotated constructor.
 * Both fields are required: the constructor throws NullPointerException if either is null. As a
 * result, equals and hashCode always work with non-null values.
 */
package com.hcl.products.onetest.gateway.web.api.model.licensing;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.Instant;
import java.util.Objects;

import javax.validation.constraints.NotNull;

public final class LicenseMetadataImpl implements LicenseMetadata {

	private final Instant expiration;
	private final LicenseFeature feature;

	@JsonCreator
	public LicenseMetadataImpl(@JsonProperty("feature") @NotNull LicenseFeature feature,
			@JsonProperty("expiration") @NotNull Instant expiration) {
		// These checks enforce at runtime what the @NotNull annotations only declare; nothing here
		// validates the annotations themselves.
		Objects.requireNonNull(feature, "feature must not be null");
		Objects.requireNonNull(expiration, "expiration must not be null");
		this.feature = feature;
		this.expiration = expiration;
	}

	@Override
	@NotNull
	public Instant expiration() {
		return expiration;
	}

	@Override
	@NotNull
	public LicenseFeature feature() {
		return feature;
	}

	@Override
	public int hashCode() {
		return Objects.hash(feature, expiration);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class comparison means only another LicenseMetadataImpl can be equal, never some
		// other LicenseMetadata implementation.
		if (getClass() != obj.getClass())
			return false;
		final LicenseMetadata other = (LicenseMetadata) obj;
		// Enum constants are singletons, so comparing features by identity is enough.
		if (feature != other.feature())
			return false;
		if (expiration == null) {
			if (other.expiration() != null)
				return false;
		} else if (!expiration.equals(other.expiration()))
			return false;
		return true;
	}

}
