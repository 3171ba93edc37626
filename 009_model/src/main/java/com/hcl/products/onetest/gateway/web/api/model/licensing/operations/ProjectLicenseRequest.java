/*
 * Carries one request for a license feature on behalf of a project: a project identifier plus the
 * feature wanted. The constructor enforces what the validation annotations declare, so an instance
 * never holds a null or blank project ID or a null feature. Getters expose the two fields under
 * the JSON names set in ProjectLicenseDetails. LicenseRequestDeserializer picks this class when
 * the JSON has a projectId field, and default bean binding then calls the constructor.
 */
package com.hcl.products.onetest.gateway.web.api.model.licensing.operations;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.hcl.products.onetest.gateway.web.api.model.licensing.LicenseFeature;

import java.util.Objects;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import org.apache.commons.lang3.StringUtils;

/** A request for a license feature on behalf of a project. */
@JsonDeserialize(using = JsonDeserializer.None.class)
public final class ProjectLicenseRequest implements ProjectLicenseDetails, LicenseRequest {
    private final LicenseFeature feature;
    private final String projectID;

    /**
     * Creates a request that requires a project ID.
     *
     * @param projectID identifier of the project. Not null, not blank.
     * @param feature which feature this license is for.
     */
    @JsonCreator
    public ProjectLicenseRequest(@JsonProperty("projectId") @NotNull @NotBlank final String projectID,
            @JsonProperty("feature") @NotNull final LicenseFeature feature) {
        // The null check runs before the blank check, so null gives a NullPointerException and " "
        // gives an IllegalArgumentException.
        Objects.requireNonNull(projectID, "project ID is required in a project license request");

        if (StringUtils.isBlank(projectID)) {
            throw new IllegalArgumentException("project ID must not be blank");
        }

        // The feature is checked after the project ID, so if both are bad the project ID error is
        // the one reported.
        Objects.requireNonNull(feature, "requested license feature must not be null");

        this.feature = feature;
        this.projectID = projectID;
    }

    @Override
    @NotNull
    public LicenseFeature feature() {
        return this.feature;
    }

    @Override
    public String projectID() {
        // Returned exactly as given, with no trimming, so " p1" stays distinct from "p1".
        return this.projectID;
    }

    @Override
    public int hashCode() {
        // Combines the same two fields that equals compares.
        return Objects.hash(this.feature, this.projectID);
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
        final ProjectLicenseRequest other = (ProjectLicenseRequest) obj;
        // The feature is compared by identity.
        if (this.feature != other.feature) {
            return false;
        }
        if (this.projectID == null) {
            if (other.projectID != null) {
                return false;
            }
        } else if (!this.projectID.equals(other.projectID)) {
            return false;
        }
        return true;
    }
}
