/*
 * Immutable request to give back a user's license feature, bound by Jackson from "userId" and
 * "feature". JsonDeserializer.None stops the custom LicenseRelease deserializer from applying when
 * this type itself is read.
 */
package com.hcl.products.onetest.gateway.web.api.model.licensing.operations;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.hcl.products.onetest.gateway.web.api.model.licensing.LicenseFeature;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

/** Gives back the license feature a user holds. */
@JsonDeserialize(using = JsonDeserializer.None.class)
public final class SystemLicenseRelease implements SystemLicenseDetails, LicenseRelease {
    private final LicenseFeature feature;
    private final String userID;

    /**
     * The validation marks act only under a validator; the constructor itself accepts null or
     * blank values.
     */
    @JsonCreator
    public SystemLicenseRelease(@JsonProperty("userId") @NotNull @NotBlank final String userID,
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
