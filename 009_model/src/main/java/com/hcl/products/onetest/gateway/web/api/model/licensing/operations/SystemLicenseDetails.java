package com.hcl.products.onetest.gateway.web.api.model.licensing.operations;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.hcl.products.onetest.gateway.web.api.model.licensing.LicenseFeature;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

/** Provides basic details about a system license. */
public interface SystemLicenseDetails {
    /** @return the feature this license is for. */
    @JsonGetter("feature")
    @NotNull
    LicenseFeature feature();

    /** @return identifier of the user this license is for. */
    @JsonGetter("userId")
    @NotBlank
    String userID();
}
