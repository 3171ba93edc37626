/*
 * Reports a path argument that was not accepted, as HTTP 400. The path is inserted into the detail
 * and stored under the "path" key of the map passed to DatasetsError.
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

@JsonIgnoreProperties(ignoreUnknown = true)
public class InvalidPathProvided extends DatasetsError{
    public static final OTSProblem.Type DEFAULT_TYPE = OTSProblem.Type.parse("/datasets/file/invalid");
    public static final Status DEFAULT_STATUS = Status.BAD_REQUEST;
    public static final String DEFAULT_TITLE = "Invalid File Contents";
    /**
     * The path is inserted after "valid " without brackets, so "a/b" gives "The path provided is
     * not valid a/b.".
     */
    public static final String DEFAULT_DETAIL = "The path provided is not valid {0}.";
    private static final long serialVersionUID = 1L;

    public InvalidPathProvided(String path) {
        // A null path prints as "null" through MessageFormat but then makes Collectors.toMap throw
        // NullPointerException.
        super(DEFAULT_TITLE, MessageFormat.format(DEFAULT_DETAIL, path), DEFAULT_TYPE, DEFAULT_STATUS, Stream.of(
                new AbstractMap.SimpleImmutableEntry<>("path", path))
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue)));
    }
}
