/*
 * Immutable request to give back a project's license feature, read by Jackson through the
 * annotated constructor and exposed through ProjectLicenseDetails. JsonDeserializer.None stops the
 * custom deserializer declared on LicenseRelease from applying when this concrete type is read, so
 * plain constructor binding is used.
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

/** Gives back the license feature a project holds. */
@JsonDeserialize(using = JsonDeserializer.None.class)
public final class ProjectLicenseRelease implements ProjectLicenseDetails, LicenseRelease {
    private final LicenseFeature feature;
    private final String projectID;

    @JsonCreator
    public ProjectLicenseRelease(@JsonProperty("projectId") @NotNull @NotBlank final String projectID,
            @JsonProperty("feature") @NotNull final LicenseFeature feature) {
        // Unlike the user-side release, this constructor checks its input itself: a null projectId
        // throws NullPointerException, and a blank one such as "  " throws
        // IllegalArgumentException before the feature is checked.
        Objects.requireNonNull(projectID, "projectId is required");
        if (StringUtils.isBlank(projectID)) {
            throw new IllegalArgumentException("projectId must not be blank");
        }
        Objects.requireNonNull(feature, "license feature must not be null");
        this.feature = feature;
        this.projectID = projectID;
    }

    @Override
    public LicenseFeature feature() {
        return this.feature;
    }

    @Override
    public String projectID() {
        return this.projectID;
    }
}
