package com.hcl.products.onetest.gateway.web.api.model.licensing.operations;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/** Gives a license back: a project's (ProjectLicenseRelease) or a user's (SystemLicenseRelease). */
@JsonDeserialize(using = LicenseReleaseDeserializer.class)
public interface LicenseRelease {
}
