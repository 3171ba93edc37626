/*
 * Rejects an import file whose contents are not accepted as CSV, with HTTP 400 and fixed text.
 */
package com.hcl.products.onetest.datasets.model.errors;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.hcl.onetest.common.error.OTSProblem;

import java.util.Collections;

import org.zalando.problem.Status;

/**
 * For general errors relating to contents of an import file.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InvalidFileContents extends DatasetsError {
    public static final OTSProblem.Type DEFAULT_TYPE = OTSProblem.Type.parse("/datasets/file/invalid");
    public static final Status DEFAULT_STATUS = Status.BAD_REQUEST;
    public static final String DEFAULT_TITLE = "Invalid File Contents";
    public static final String DEFAULT_DETAIL = "The file provided is not a csv file.";
    private static final long serialVersionUID = 1L;

    public InvalidFileContents() {
        // No values are attached: the map is the immutable empty map from Collections, so
        // DatasetsError receives only the constant title, detail, type and status.
        super(DEFAULT_TITLE, DEFAULT_DETAIL, DEFAULT_TYPE, DEFAULT_STATUS, Collections.emptyMap());
    }
}
