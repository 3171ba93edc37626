/*
 * Snapshot of the licensing state for JSON. It records the brand and configuration in use, whether
 * the license server is reachable, per-feature counts, and user assignments. Jackson builds it
 * through the annotated constructor, which rejects null for every argument except brand and copies
 * each collection so the instance owns its data. The getters return read-only views of those
 * copies rather than new copies. Equality and hashing cover all seven fields.
 */
package com.hcl.products.onetest.gateway.web.api.model.licensing;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

import io.swagger.v3.oas.annotations.Hidden;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.validation.constraints.NotNull;

public final class LicensingStatus {

	private final Brand brand;
	private final LicenseConfiguration configuration;
	private final LicenseServerStatus status;
	/**
	 * Stored as EnumMap, so iteration and serialization follow the enum's declaration order; for
	 * example, USER always comes before STUDIO.
	 */
	private final Map<LicenseFeature, Long> availableFeatures;
	private final Map<LicenseFeature, Long> mappedFeatures;
	private final List<String> namedUsers;
	/**
	 * Maps a user string to a LicenseFeature. It is a HashMap, so its iteration order is not
	 * defined.
	 */
	private final Map<String, LicenseFeature> activeUsers;

	@JsonCreator
	public LicensingStatus(
			@JsonProperty("configuration") LicenseConfiguration configuration,
			@JsonProperty("licenseServerStatus") LicenseServerStatus status,
			@JsonProperty("brand") Brand brand,
			@JsonProperty("availableFeatures") Map<LicenseFeature, Long> availableFeatures,
			@JsonProperty("mappedFeatures") Map<LicenseFeature, Long> mappedFeatures,
			@JsonProperty("namedUsers") List<String> namedUsers,
			@JsonProperty("activeUsers") Map<String, LicenseFeature> activeUsers) {
		Objects.requireNonNull(configuration, "configuration must not be null");
		Objects.requireNonNull(status, "license server status must not be null");
		Objects.requireNonNull(availableFeatures, "available features must not be null (but may be empty)");
		Objects.requireNonNull(mappedFeatures, "mapped features must not be null (but may be empty)");
		Objects.requireNonNull(namedUsers, "named users must not be null (but may be empty)");
		Objects.requireNonNull(activeUsers, "user licenses must not be null (but may be empty)");

		this.configuration = configuration;
		this.status = status;
		// brand is the only argument without a null check, so brand() can return null despite its
		// annotation.
		this.brand = brand;
		// Defensive copies keep later changes to the caller's collections out of this object. EnumMap
		// cannot copy an empty map that is not itself an EnumMap.
		this.availableFeatures = availableFeatures.isEmpty() ? new EnumMap<>(LicenseFeature.class) : new EnumMap<>(availableFeatures);
		this.mappedFeatures = mappedFeatures.isEmpty() ? new EnumMap<>(LicenseFeature.class) : new EnumMap<>(mappedFeatures);
		// Duplicates and the given order of named users are both kept.
		this.namedUsers = new ArrayList<>(namedUsers);
		this.activeUsers = new HashMap<>(activeUsers);
	}

	@Hidden
	@JsonGetter("configuration")
	@NotNull
	public LicenseConfiguration configuration() {
		return configuration;
	}

	@Hidden
	@JsonGetter("licenseServerStatus")
	@NotNull
	public LicenseServerStatus licenseServerStatus() {
		return status;
	}

	@Hidden
	@JsonGetter("availableFeatures")
	@NotNull
	public Map<LicenseFeature, Long> availableFeatures() {
		// The view reflects the internal copy, and any attempt to modify it throws
		// UnsupportedOperationException.
		return Collections.unmodifiableMap(availableFeatures);
	}

	@Hidden
	@JsonGetter("mappedFeatures")
	@NotNull
	public Map<LicenseFeature, Long> mappedFeatures() {
		return Collections.unmodifiableMap(mappedFeatures);
	}

	@JsonGetter("namedUsers")
	@NotNull
	@NotNull
	public List<String> namedUsers() {
		return Collections.unmodifiableList(namedUsers);
	}

	@JsonGetter("activeUsers")
	@NotNull
	@NotNull
	public Map<String, LicenseFeature> activeUsers() {
		return Collections.unmodifiableMap(activeUsers);
	}
	
	@JsonGetter("brand")
	@NotNull
	public Brand brand() {
		return brand;
	}

	/**
	 * Carries no custom JSON mapping, so Jackson writes and reads the constant names exactly as
	 * declared.
	 */
	public enum Brand {
		HCL,
		IBM;
	}

	/**
	 * Unlike LicenseFeature, matching here is exact and case-sensitive: "Connected" yields null.
	 */
	public enum LicenseServerStatus {
		
		CONNECTED("connected"), 
		DISCONNECTED("disconnected");

		private final String id;

		private LicenseServerStatus(String id) {
			this.id = id;
		}

		@JsonValue
		@Override
		public String toString() {
			return id;
		}

		@JsonCreator
		public final static LicenseServerStatus from(@NotNull String id) {
			for (LicenseServerStatus s : LicenseServerStatus.values()) {
				if (Objects.equals(id, s.id))
					return s;
			}
			return null;
		}

	}

	@Override
	public int hashCode() {
		// The hash uses the same fields that equals compares, so equal statuses always hash alike.
		return Objects.hash(brand, configuration, status, availableFeatures, mappedFeatures, namedUsers, activeUsers);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final LicensingStatus other = (LicensingStatus) obj;
		// brand and status are enums, so identity comparison is enough; two null brands also
		// compare equal.
		if (brand != other.brand)
			return false;
		if (!Objects.equals(configuration, other.configuration))
			return false;
		if (status != other.status)
			return false;
		// Map equality compares entries regardless of order, so two statuses built from the same
		// counts in a different order are equal.
		if (!Objects.equals(availableFeatures, other.availableFeatures))
			return false;
		if (!Objects.equals(mappedFeatures, other.mappedFeatures))
			return false;
		// List equality depends on order, so the same named users in a different sequence make two
		// statuses unequal.
		if (!Objects.equals(namedUsers, other.namedUsers))
			return false;
		return Objects.equals(activeUsers, other.activeUsers);
	}
}
