/*
 * Signals a 409 conflict for an empty column header name during a rename, with a fixed title and
 * detail.
 */
package com.hcl.products.onetest.datasets.model.errors;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.hcl.onetest.common.error.OTSProblem;

import java.util.Collections;

import org.zalando.problem.Status;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ColumnHeaderNameEmpty extends DatasetsError {

    public static final OTSProblem.Type DEFAULT_TYPE = OTSProblem.Type.parse("/datasets/general/column-header-name-empty");

    public static final Status DEFAULT_STATUS = Status.CONFLICT;

    public static final String DEFAULT_TITLE = "Column Header Name Empty";

    public static final String DEFAULT_DETAIL = "Column Header(s) cannot be empty while renaming columns.";

    private static final long serialVersionUID = 1L;

    /**
     * Takes no arguments and passes an empty parameter map, so the problem carries no ids or
     * column names that identify the offending column.
     */
    public ColumnHeaderNameEmpty() {
        super(
            DEFAULT_TITLE, 
            DEFAULT_DETAIL, 
            DEFAULT_TYPE, 
            DEFAULT_STATUS,
            Collections.emptyMap()
        );
    }
}
