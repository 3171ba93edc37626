/*
 * Reports a start and end row pair that was not accepted, as HTTP 400. Both numbers go into the
 * detail and, as Integer objects, into the map for DatasetsError.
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
 * Row range is invalid.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RowRangeInvalid extends DatasetsError {
    public static final OTSProblem.Type DEFAULT_TYPE = OTSProblem.Type.parse("/datasets/general/row-range-invalid");
    public static final Status DEFAULT_STATUS = Status.BAD_REQUEST;
    public static final String DEFAULT_TITLE = "Not a valid range of rows";
    public static final String DEFAULT_DETAIL = "Row range not valid: start row [{0}], end row [{1}].";
    private static final long serialVersionUID = 1L;

    public RowRangeInvalid(Integer startRow, Integer endRow) {
        // MessageFormat renders Integers with the default locale's number format, so a startRow of
        // 1200 may print as "1,200" in the detail while the map keeps the raw Integer. A null row
        // prints as "null" in the text but makes Collectors.toMap throw NullPointerException.
        super(DEFAULT_TITLE, MessageFormat.format(DEFAULT_DETAIL, startRow, endRow), DEFAULT_TYPE, DEFAULT_STATUS, Stream.of(
                new AbstractMap.SimpleImmutableEntry<>("startRow", startRow),
                new AbstractMap.SimpleImmutableEntry<>("endRow", endRow))
            .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue)));
    }

}
