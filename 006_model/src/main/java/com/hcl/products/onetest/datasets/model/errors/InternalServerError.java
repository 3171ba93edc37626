/*
 * Wraps an unexpected failure as HTTP 500 with a fixed, generic title and detail. The caller's
 * text never enters the detail. Each constructor places it only in the map passed to
 * DatasetsError: either a message alone, or a message plus a display message.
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
 * Exception for general unexpected errors.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InternalServerError extends DatasetsError {
    public static final OTSProblem.Type DEFAULT_TYPE = OTSProblem.Type.parse("/datasets/general/internal-server-error");
    public static final Status DEFAULT_STATUS = Status.INTERNAL_SERVER_ERROR;
    public static final String DEFAULT_TITLE = "Internal Server Error";
    public static final String DEFAULT_DETAIL = "An unexpected error occurred.";
    private static final long serialVersionUID = 1L;

    /**
     * The keys "message" and "displayMessage" are distinct, so toMap cannot hit a duplicate key; a
     * null in either argument throws NullPointerException instead.
     */
    public InternalServerError(String message, String displayMessage) {
        super(DEFAULT_TITLE, DEFAULT_DETAIL, DEFAULT_TYPE, DEFAULT_STATUS, Stream.of(
            new AbstractMap.SimpleImmutableEntry<>("message", message),
            new AbstractMap.SimpleImmutableEntry<>("displayMessage", displayMessage))
            .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue)));
    }

    /**
     * Same as the two-argument form but without the "displayMessage" entry, so the map holds one
     * key.
     */
    public InternalServerError(String message) {
        super(DEFAULT_TITLE, DEFAULT_DETAIL, DEFAULT_TYPE, DEFAULT_STATUS, Stream.of(
            new AbstractMap.SimpleImmutableEntry<>("message", message))
            .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue)));
    }
}
