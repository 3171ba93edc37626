/*
 * Reports a required request field that was missing, as HTTP 400. The field name appears both in
 * the formatted detail and under the "name" key of the map given to DatasetsError.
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
 * For missing required fields.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FieldNotProvided extends DatasetsError {
    public static final OTSProblem.Type DEFAULT_TYPE = OTSProblem.Type.parse("/datasets/general/field-not-provided");
    public static final Status DEFAULT_STATUS = Status.BAD_REQUEST;
    public static final String DEFAULT_TITLE = "Field Not Provided";
    public static final String DEFAULT_DETAIL = "Field [{0}] is required but was not provided in the request.";
    private static final long serialVersionUID = 1L;

    public FieldNotProvided(String field) {
        // With field "name" the detail reads "Field [name] is required but was not provided in the
        // request.". A null field passes MessageFormat but then fails in Collectors.toMap with
        // NullPointerException.
        super(DEFAULT_TITLE, MessageFormat.format(DEFAULT_DETAIL, field), DEFAULT_TYPE, DEFAULT_STATUS, Stream.of(
                new AbstractMap.SimpleImmutableEntry<>("name", field))
            .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue)));
    }

}
