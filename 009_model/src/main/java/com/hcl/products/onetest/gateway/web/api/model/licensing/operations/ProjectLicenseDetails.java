package com.hcl.products.onetest.gateway.web.api.model.licensing.operations;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.hcl.products.onetest.gateway.web.api.model.licensing.LicenseFeature;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

/** Provides basic details about a project license. */
public interface ProjectLicenseDetails {
    /** @return the feature this license is for. */
    @NotNull
    @JsonGetter("feature")
    LicenseFeature feature();

    /** @return identifier for requested project. */
    @JsonGetter("projectId")
    @NotBlank
    String projectID();
}
