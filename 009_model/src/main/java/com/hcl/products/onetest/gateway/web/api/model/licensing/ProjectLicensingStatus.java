/*
 * Holds one user's licensing state for a single project: the license configuration, the FlexNet
 * status, the features in use and a count for each available feature. Jackson builds it through
 * the @JsonCreator constructor, which rejects null parts and copies both collections, so later
 * changes to the caller's collections do not reach this object. The getters hand back read-only
 * views of those copies. Binding uses Jackson's default bean deserializer, which
 * LicensingStatusDeserializer relies on when it picks this class for JSON that carries an
 * activeFeatures field.
 */
package com.hcl.products.onetest.gateway.web.api.model.licensing;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

/** Obtain a user's current licensing status for a particular project. */
@JsonDeserialize(using = JsonDeserializer.None.class)
/* Check nested objects */
@Valid
public final class ProjectLicensingStatus implements LicensingStatus {
    private final LicenseConfiguration configuration;
    private final Collection<LicenseFeature> activeFeatures;
    /**
     * Maps each feature to a count, read from the JSON property availableFeatures.
     */
    private final Map<LicenseFeature, Long> availableFeatures;
    private final FlexNetStatus status;

    /**
     * Each parameter is bound by its JSON property name, not by its position, so the JSON key for
     * status is flexnetStatus.
     */
    @JsonCreator
    public ProjectLicensingStatus(@JsonProperty("configuration") final LicenseConfiguration configuration,
            @JsonProperty("flexnetStatus") final FlexNetStatus status,
            @JsonProperty("activeFeatures") final Collection<LicenseFeature> activeFeatures,
            @JsonProperty("availableFeatures") final Map<LicenseFeature, Long> availableFeatures) {
        Objects.requireNonNull(configuration, "configuration must not be null");
        Objects.requireNonNull(status, "licensing status must not be null");
        // An empty list or map is accepted. Only a missing or null value fails, with a
        // NullPointerException carrying the given message.
        Objects.requireNonNull(activeFeatures, "license features must not be null (but may be empty)");
        Objects.requireNonNull(availableFeatures, "license features must not be null (but may be empty)");

        this.configuration = configuration;
        // Copying into a new ArrayList keeps the caller's order. That order matters later in
        // equals.
        this.activeFeatures = new ArrayList<>(activeFeatures);
        this.availableFeatures = new HashMap<>(availableFeatures);
        this.status = status;
    }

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

    /**
     * activeFeatures is not part of LicensingStatus. Writing it back out under this name keeps
     * serialized output recognisable to LicensingStatusDeserializer as a project status.
     */
    @JsonGetter("activeFeatures")
    @NotNull
    public Collection<LicenseFeature> activeFeatures() {
        return Collections.unmodifiableCollection(this.activeFeatures);
    }

    @Override
    public Map<LicenseFeature, Long> availableFeatures() {
        return Collections.unmodifiableMap(this.availableFeatures);
    }

    @Override
    public int hashCode() {
        // Uses the same four fields that equals compares, so equal objects give equal hash codes.
        return Objects.hash(this.configuration, this.activeFeatures, this.status, this.availableFeatures);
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
        final ProjectLicensingStatus other = (ProjectLicensingStatus) obj;
        // The constructor rejects a null configuration, so for built objects this reduces to
        // configuration.equals.
        if (this.configuration == null) {
            if (other.configuration != null) {
                return false;
            }
        } else if (!this.configuration.equals(other.configuration)) {
            return false;
        }
        if (this.activeFeatures == null) {
            if (other.activeFeatures != null) {
                return false;
            }
        } else if (!this.activeFeatures.equals(other.activeFeatures)) {
            return false;
        }
        // status is compared by identity, not with equals.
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
        return true;
    }
}
