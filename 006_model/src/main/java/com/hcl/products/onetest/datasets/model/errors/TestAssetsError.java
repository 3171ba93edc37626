/*
 * Reports a failure while fetching a file from the test assets service, as HTTP 409 Conflict. The
 * single message is shown inside brackets in the detail and also kept under the "message" key of
 * the map passed to DatasetsError.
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
 * For errors relating to interaction with the test assets service.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TestAssetsError extends DatasetsError {
    public static final OTSProblem.Type DEFAULT_TYPE = OTSProblem.Type.parse("/datasets/general/tests-assets");
    public static final Status DEFAULT_STATUS = Status.CONFLICT;
    public static final String DEFAULT_TITLE = "Test Assets";
    public static final String DEFAULT_DETAIL = "A problem was encountered while retrieving a file from the Test Assets service: [{0}]";
    private static final long serialVersionUID = 1L;

    public TestAssetsError(String message) {
        // For message "file missing" the detail ends "...Test Assets service: [file missing]". A
        // null message prints as "null" in the text but makes Collectors.toMap throw
        // NullPointerException.
        super(DEFAULT_TITLE, MessageFormat.format(DEFAULT_DETAIL, message), DEFAULT_TYPE, DEFAULT_STATUS, Stream.of(
            new AbstractMap.SimpleImmutableEntry<>("message", message))
            .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue)));
    }
}
