package com.hcl.products.onetest.gateway.web.api.model.licensing.operations;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/** A request for a license: for a project (ProjectLicenseRequest) or for a user (SystemLicenseRequest). */
@JsonDeserialize(using = LicenseRequestDeserializer.class)
public interface LicenseRequest {
}
