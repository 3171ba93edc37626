/*
 * Common read-only view of a license-system configuration that two vendor-specific classes
 * implement. Jackson reads it through LicenseConfigurationDeserializer, which picks the concrete
 * class from the JSON content. The schema documents it as one of those two types, and @Hidden
 * keeps both accessors out of the OpenAPI description.
 */
package com.hcl.products.onetest.gateway.web.api.model.licensing;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.hcl.products.onetest.gateway.web.api.model.licensing.vendor.HCLFNLicensingConfiguration;
import com.hcl.products.onetest.gateway.web.api.model.licensing.vendor.IBMLicensingConfiguration;

import io.swagger.v3.oas.annotations.Hidden;
import io.swagger.v3.oas.annotations.media.Schema;

/** Represents the configuration of the license system. */
@Schema(oneOf = {HCLFNLicensingConfiguration.class, IBMLicensingConfiguration.class}, example = "{\r\n"
		+ "  \"server\": \"http://licenseserver.example\",\r\n"
		+ "  \"floatingUsers\": 20\r\n"
		+ "}")
@JsonDeserialize(using = LicenseConfigurationDeserializer.class)
public interface LicenseConfiguration {

	@Hidden
	@JsonGetter(value = "server")
	String server();

	@JsonGetter(value = "bvtMode")
	@Hidden
	boolean bvtMode();

}
