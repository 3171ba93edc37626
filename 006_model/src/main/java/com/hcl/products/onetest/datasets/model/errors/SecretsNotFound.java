/*
 * Signals that the secrets service answered not found, reported here as HTTP 404. Title and detail
 * are fixed. The request URI, error message and message are passed only through a three-entry map
 * to DatasetsError.
 */
package com.hcl.products.onetest.datasets.model.errors;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.hcl.onetest.common.error.OTSProblem;

import java.util.AbstractMap;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.zalando.problem.Status;

/**
 * The secrets service did not find the requested object.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SecretsNotFound extends DatasetsError {
    public static final OTSProblem.Type DEFAULT_TYPE = OTSProblem.Type.parse("/datasets/general/secrets-not-found");
    public static final Status DEFAULT_STATUS = Status.NOT_FOUND;
    public static final String DEFAULT_TITLE = "Secrets Not Found";
    public static final String DEFAULT_DETAIL = "The secrets service responded with 404 not found.";
    private static final long serialVersionUID = 1L;

    public SecretsNotFound(String uri, String errMsg, String message) {
        // Unlike SecretsError, no argument is formatted into the detail, so the problem text reads
        // the same for every URI. All three values must be non-null for Collectors.toMap.
        super(DEFAULT_TITLE, DEFAULT_DETAIL, DEFAULT_TYPE, DEFAULT_STATUS, Stream.of(
                new AbstractMap.SimpleImmutableEntry<>("uri", uri),
                new AbstractMap.SimpleImmutableEntry<>("errMsg", errMsg),
                new AbstractMap.SimpleImmutableEntry<>("message", message))
            .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue)));
    }
}
