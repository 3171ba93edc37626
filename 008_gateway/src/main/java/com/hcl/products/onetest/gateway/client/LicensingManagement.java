/*
 * Spring Cloud OpenFeign client for the licensing service. Most operations come in two overloads
 * that send the same request to the same path: one without and one with a spaceId header, so a
 * caller picks the space-scoped form by passing a UUID. Licenses are requested with PUT, released
 * with DELETE and reassigned with PATCH on the one /rest/licensing/license path, and each of these
 * returns the resulting LicenseMetadata. Configuration and status are read and written under their
 * own paths, while getBrand has no space form.
 */
package com.hcl.products.onetest.gateway.client;

import com.hcl.products.onetest.gateway.web.api.model.licensing.LicenseConfiguration;
import com.hcl.products.onetest.gateway.web.api.model.licensing.LicenseFeature;
import com.hcl.products.onetest.gateway.web.api.model.licensing.LicenseMetadata;
import com.hcl.products.onetest.gateway.web.api.model.licensing.LicensingStatus;
import com.hcl.products.onetest.gateway.web.api.model.licensing.operations.LicenseReassignment;
import com.hcl.products.onetest.gateway.web.api.model.licensing.operations.LicenseRelease;
import com.hcl.products.onetest.gateway.web.api.model.licensing.operations.LicenseRequest;

import java.util.UUID;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * The Client part
 */
@FeignClient(name = "licensing")
public interface LicensingManagement {

    /**
     * Returns a single number for the given feature from the preview path. Because availableOnly
     * is a primitive boolean, a value for it is always put in the query.
     */
    @GetMapping(value = "/rest/licensing/preview", produces = MediaType.APPLICATION_JSON_VALUE)
    long previewLicense(@RequestParam(value = "feature", required = true) LicenseFeature feature,
                               @RequestParam(value = "availableOnly", defaultValue = "true", required = false) boolean availableOnly);

    @PutMapping(value = "/rest/licensing/license", consumes = MediaType.APPLICATION_JSON_VALUE)
    LicenseMetadata requestLicense(@RequestBody LicenseRequest licenseRequest);

    /**
     * Release goes out as a DELETE with a JSON body, so the LicenseRelease travels in the body
     * rather than the URL.
     */
    @DeleteMapping(value = "/rest/licensing/license", consumes = MediaType.APPLICATION_JSON_VALUE)
    LicenseMetadata releaseLicense(@RequestBody LicenseRelease licenseRelease);

    @PatchMapping(value = "/rest/licensing/license", consumes = MediaType.APPLICATION_JSON_VALUE)
    LicenseMetadata reassignLicense(@RequestBody LicenseReassignment licenseReassignment);

    /**
     * Looks up the license of one user, named by the required userId query parameter, and returns
     * its metadata.
     */
    @GetMapping(value = "/rest/licensing/license", consumes = MediaType.APPLICATION_JSON_VALUE)
    LicenseMetadata getLicenseInfo(@RequestParam(value = "userId", required = true) String userId);

    /**
     * Sends the configuration as the body and both flags as query parameters. Being primitives,
     * validate and save always carry the caller's values.
     */
    @PutMapping(value = "/rest/licensing/configuration", consumes = MediaType.APPLICATION_JSON_VALUE)
    LicenseConfiguration updateConfiguration(@RequestParam(value = "validate", required = true) boolean validate,
                                             @RequestParam(value = "save", required = true) boolean save,
                                             @RequestBody LicenseConfiguration licenseConfiguration);

    @GetMapping(value = "/rest/licensing/configuration", produces = MediaType.APPLICATION_JSON_VALUE)
    LicenseConfiguration getConfiguration();

    @GetMapping(value = "/rest/licensing/status", produces = MediaType.APPLICATION_JSON_VALUE)
    LicensingStatus getStatus();

    /**
     * Space-scoped form of the preview: the identical request plus a spaceId header holding the
     * UUID.
     */
    @GetMapping(value = "/rest/licensing/preview", produces = MediaType.APPLICATION_JSON_VALUE)
    long previewLicense(@RequestHeader("spaceId") UUID spaceId,
                               @RequestParam(value = "feature", required = true) LicenseFeature feature,
                               @RequestParam(value = "availableOnly", defaultValue = "true", required = false) boolean availableOnly);

    /**
     * Space-scoped license request, adding the spaceId header beside the same LicenseRequest body.
     */
    @PutMapping(value = "/rest/licensing/license", consumes = MediaType.APPLICATION_JSON_VALUE)
    LicenseMetadata requestLicense(@RequestHeader("spaceId") UUID spaceId,  @RequestBody LicenseRequest licenseRequest);

    @DeleteMapping(value = "/rest/licensing/license", consumes = MediaType.APPLICATION_JSON_VALUE)
    LicenseMetadata releaseLicense(@RequestHeader("spaceId") UUID spaceId,  @RequestBody LicenseRelease licenseRelease);

    @PatchMapping(value = "/rest/licensing/license", consumes = MediaType.APPLICATION_JSON_VALUE)
    LicenseMetadata reassignLicense(@RequestHeader("spaceId") UUID spaceId,  @RequestBody LicenseReassignment licenseReassignment);

    @GetMapping(value = "/rest/licensing/license", consumes = MediaType.APPLICATION_JSON_VALUE)
    LicenseMetadata getLicenseInfo(@RequestHeader("spaceId") UUID spaceId,  @RequestParam(value = "userId", required = true) String userId);

    /**
     * Space-scoped configuration update. Its flag mappings name defaults, unlike the plain
     * overload, but as primitive booleans both values are still always sent.
     */
    @PutMapping(value = "/rest/licensing/configuration", consumes = MediaType.APPLICATION_JSON_VALUE)
    LicenseConfiguration updateConfiguration(@RequestHeader("spaceId") UUID spaceId,
                                             @RequestParam(value = "validate", defaultValue = "false", required = false) boolean validate,
                                             @RequestParam(value = "save", defaultValue = "true", required = false) boolean save,
                                             @RequestBody LicenseConfiguration licenseConfiguration);

    /**
     * Reads only the brand, a type nested in LicensingStatus, from its own path. This call has no
     * space-scoped overload.
     */
    @GetMapping(value = "/rest/licensing/brand", produces = MediaType.APPLICATION_JSON_VALUE)
    LicensingStatus.Brand getBrand();

    @GetMapping(value = "/rest/licensing/configuration", produces = MediaType.APPLICATION_JSON_VALUE)
    LicenseConfiguration getConfiguration(@RequestHeader("spaceId") UUID spaceId);

    /**
     * Space-scoped status read. The plain getStatus sends the same GET with no header.
     */
    @GetMapping(value = "/rest/licensing/status", produces = MediaType.APPLICATION_JSON_VALUE)
    LicensingStatus getStatus(@RequestHeader("spaceId") UUID spaceId);
}
