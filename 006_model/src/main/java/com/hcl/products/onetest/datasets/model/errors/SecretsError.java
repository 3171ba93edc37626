/*
 * Wraps a failed call to the secrets service as HTTP 500. Only the message argument is formatted
 * into the detail. The URI, the error message and the message all go under their own keys in the
 * map given to DatasetsError.
 */
package com.hcl.products.onetest.datasets.model.errors;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.hcl.onetest.common.error.OTSProblem;

import java.text.MessageFormat;
import java.util.AbstractMap;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.zalando.problem.Status;

/**
 * For errors relating to interaction with the secrets service.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SecretsError extends DatasetsError {
    public static final OTSProblem.Type DEFAULT_TYPE = OTSProblem.Type.parse("/datasets/general/secrets");
    public static final Status DEFAULT_STATUS = Status.INTERNAL_SERVER_ERROR;
    public static final String DEFAULT_TITLE = "Secrets Error";
    public static final String DEFAULT_DETAIL = "A problem was encountered during a Secrets operation: [{0}]";
    private static final long serialVersionUID = 1L;

    public SecretsError(String uri, String errMsg, String message) {
        // For message "timeout" the detail is "A problem was encountered during a Secrets
        // operation: [timeout]". The uri and errMsg values appear only in the map, and a null
        // among the three throws NullPointerException in toMap.
        super(DEFAULT_TITLE, MessageFormat.format(DEFAULT_DETAIL, message), DEFAULT_TYPE, DEFAULT_STATUS, Stream.of(
                new AbstractMap.SimpleImmutableEntry<>("uri", uri),
                new AbstractMap.SimpleImmutableEntry<>("errMsg", errMsg),
                new AbstractMap.SimpleImmutableEntry<>("message", message))
            .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue)));
    }
}
