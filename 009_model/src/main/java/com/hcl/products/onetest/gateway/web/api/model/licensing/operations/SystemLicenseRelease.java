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

/** Gives back the license feature a user holds. */
@JsonDeserialize(using = JsonDeserializer.None.class)
public final class SystemLicenseRelease implements SystemLicenseDetails, LicenseRelease {
    private final LicenseFeature feature;
    private final String userID;

    @JsonCreator
    public SystemLicenseRelease(@JsonProperty("userId") @NotNull @NotBlank final String userID,
            @JsonProperty("feature") @NotNull final LicenseFeature feature) {
        Objects.requireNonNull(userID, "userId is required");
        if (StringUtils.isBlank(userID)) {
            throw new IllegalArgumentException("userId must not be blank");
        }
        Objects.requireNonNull(feature, "license feature must not be null");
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

    @Override
    public int hashCode() {
        return Objects.hash(this.feature, this.userID);
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final SystemLicenseRelease other = (SystemLicenseRelease) obj;
        return this.feature == other.feature && Objects.equals(this.userID, other.userID);
    }
}
