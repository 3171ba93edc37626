/*
 * Describes the system-wide license picture: configuration, FlexNet status, product brand, the
 * count for each available feature and which feature each active user holds. The @JsonCreator
 * constructor rejects a null configuration, status or map, but it accepts a null brand. It copies
 * the feature counts into an EnumMap and the user map into a HashMap. Getters return read-only
 * views of those copies. LicensingStatusDeserializer selects this class whenever the JSON has no
 * activeFeatures field, and default bean binding then fills it from the named properties.
 */
package com.hcl.products.onetest.gateway.web.api.model.licensing;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.validation.constraints.NotNull;

/** Obtain basic information about the overall license configuration in the system. */
@JsonDeserialize(using = JsonDeserializer.None.class)
public final class SystemLicensingStatus implements LicensingStatus {
    /** Possible product brands. */
    public enum Brand {
        /**
         * Enum constants bind from and write to JSON by their names.
         */
        HCL, IBM
    }
    private final Brand brand;
    private final LicenseConfiguration configuration;
    private final FlexNetStatus status;
    /**
     * Held as an EnumMap, so iteration follows the declaration order of LicenseFeature and not the
     * order of the input.
     */
    private final Map<LicenseFeature, Long> availableFeatures;
    /**
     * Keys are user identifiers; each value is the feature that user holds.
     */
    private final Map<String, LicenseFeature> activeUsers;

    /**
     * JSON properties map to parameters by name: configuration, flexnetStatus, brand,
     * availableFeatures and activeUsers.
     */
    @JsonCreator
    public SystemLicensingStatus(@JsonProperty("configuration") final LicenseConfiguration configuration,
            @JsonProperty("flexnetStatus") final FlexNetStatus status,
            @JsonProperty("brand") final Brand brand,
            @JsonProperty("availableFeatures") final Map<LicenseFeature, Long> availableFeatures,
            @JsonProperty("activeUsers") final Map<String, LicenseFeature> activeUsers) {

        Objects.requireNonNull(configuration, "configuration must not be null");
        Objects.requireNonNull(status, "licensing status must not be null");
        Objects.requireNonNull(availableFeatures, "license features must not be null (but may be empty)");
        Objects.requireNonNull(activeUsers, "user licenses must not be null (but may be empty)");

        this.configuration = configuration;
        this.status = status;
        // No null check is made here, so JSON without a brand property leaves brand null.
        this.brand = brand;
        // EnumMap cannot copy an empty map that is not itself an EnumMap
        this.availableFeatures = availableFeatures.isEmpty()
                ? new EnumMap<>(LicenseFeature.class)
                : new EnumMap<>(availableFeatures);
        // A plain HashMap copy works for any input, empty or not.
        this.activeUsers = new HashMap<>(activeUsers);
    }

    /**
     * Never null once constructed, because the constructor checks configuration.
     */
    @Override
    @NotNull
    public LicenseConfiguration configuration() {
        return this.configuration;
    }

    @Override
    @NotNull
    public FlexNetStatus flexNetStatus() {
        return this.status;
    }

    @Override
    @NotNull
    public Map<LicenseFeature, Long> availableFeatures() {
        // The read-only view still iterates in enum order. For example, input given as {B:2, A:1}
        // comes out as {A:1, B:2} when A is declared before B.
        return Collections.unmodifiableMap(this.availableFeatures);
    }

    @JsonGetter("activeUsers")
    @NotNull
    @NotNull
    public Map<String, LicenseFeature> activeUsers() {
        // The view is over the private copy, so callers cannot add or remove users.
        return Collections.unmodifiableMap(this.activeUsers);
    }

    @JsonGetter("brand")
    @NotNull
    public Brand brand() {
        // May return null when the JSON omitted brand.
        return this.brand;
    }

    @Override
    public int hashCode() {
        // Covers the same five fields as equals, so equal objects give equal hash codes.
        return Objects.hash(this.brand, this.configuration, this.status,
                this.availableFeatures, this.activeUsers);
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final SystemLicensingStatus other = (SystemLicensingStatus) obj;
        // Enum identity comparison; two statuses that both have a null brand count as equal here.
        if (this.brand != other.brand) {
            return false;
        }
        if (this.configuration == null) {
            if (other.configuration != null) {
                return false;
            }
        } else if (!this.configuration.equals(other.configuration)) {
            return false;
        }
        // status is compared by identity, like brand.
        if (this.status != other.status) {
            return false;
        }
        if (this.availableFeatures == null) {
            if (other.availableFeatures != null) {
                return false;
            }
        } else if (!this.availableFeatures.equals(other.availableFeatures)) {
            return false;
        }
        if (this.activeUsers == null) {
            if (other.activeUsers != null) {
                return false;
            }
        } else if (!this.activeUsers.equals(other.activeUsers)) {
            return false;
        }
        return true;
    }
}
