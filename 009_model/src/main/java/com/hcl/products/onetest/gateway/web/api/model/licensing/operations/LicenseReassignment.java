/*
 * Immutable pair of a user id and the LicenseFeature to move that user to, read by Jackson from
 * "userId" and "feature" and exposed through the SystemLicenseDetails accessors.
 */
package com.hcl.products.onetest.gateway.web.api.model.licensing.operations;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.hcl.products.onetest.gateway.web.api.model.licensing.LicenseFeature;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

/** Moves a user's license to another feature. */
public final class LicenseReassignment implements SystemLicenseDetails {
    private final LicenseFeature feature;
    private final String userID;

    /**
     * The NotNull and NotBlank marks take effect only under a validator; the constructor stores
     * both values without checking them.
     */
    @JsonCreator
    public LicenseReassignment(@JsonProperty("userId") @NotNull @NotBlank final String userID,
            @JsonProperty("feature") @NotNull final LicenseFeature feature) {
        this.feature = feature;
        this.userID = userID;
    }

    @Override
    public LicenseFeature feature() {
        return this.feature;
    }

    @Override
    public String userID() {
        return this.userID;
    }
}
