/*
 * Static helpers for the datasets API that convert dataset URIs to and from URL-safe ids,
 * URL-encode values, detect the "wb" project and let a TestPort request header change the port of
 * a URI being built.
 */
package com.hcl.products.onetest.datasets.service.api.util;

import com.hcl.products.onetest.datasets.service.errors.InternalServerErrorException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.MultiValueMap;
import org.springframework.web.servlet.support.ServletUriComponentsBuilder;

public class DatasetsUtil {

    private DatasetsUtil() {
        throw new IllegalStateException("Tried to instantiate utility class.");
    }

    private static final Logger log = LoggerFactory.getLogger(DatasetsUtil.class);

    /**
     * Base64url-encodes the UTF-8 bytes with padding, so the id fits in a URL path, and
     * extractDatasetId reverses it; for example "ab" becomes "YWI=".
     */
    public static String generateDatasetId(String datasetURI) {
        return new String(Base64.getUrlEncoder().encode(datasetURI.getBytes(StandardCharsets.UTF_8)),
            StandardCharsets.UTF_8);
    }

    /**
     * Throws IllegalArgumentException if the id is not valid Base64url.
     */
    public static String extractDatasetId(String datasetId) {
        return new String(Base64.getUrlDecoder().decode(datasetId), StandardCharsets.UTF_8);
    }

    public static String urlEncode(String value) {

        try {
            // The platform must support UTF-8, so the catch only converts the checked exception.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new InternalServerErrorException("Encoding error: " + e.getMessage());
        }
    }

    public static Boolean wbMode(String projectId) {
        // A null project id throws NullPointerException.
        return projectId.equals("wb");
    }

    // Overrides the builder's port with the one given in the TestPort header, if any
    public static void setPort(MultiValueMap<String, String> headers, ServletUriComponentsBuilder builder) {
        // A missing header leaves the port unchanged, and an empty list or non-numeric value is
        // caught and only logged.
        try {
            List<String> testPorts = headers.get("TestPort");
            if (testPorts != null) {
                // Only the first TestPort value is used.
                int portNum = Integer.parseInt(testPorts.get(0));
                builder.port(portNum);
            }
        } catch (Exception e) {
            log.warn("Failed to set datasets test port.");
        }
    }
}
