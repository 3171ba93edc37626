/*
 * Reports a 409 conflict when no further concurrent cursor can be opened for a dataset. The
 * refused cursor is identified by its project, dataset and cursor ids, in both the detail and the
 * parameters.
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
public class CursorLimitReached extends DatasetsError {

    public static final OTSProblem.Type DEFAULT_TYPE = OTSProblem.Type.parse("/datasets/cursor/limit-reached");

    public static final Status DEFAULT_STATUS = Status.CONFLICT;

    public static final String DEFAULT_TITLE = "Cursor Limit Reached";

    /**
     * The two string pieces are joined at compile time. The space at the end of the first piece
     * keeps the two sentences apart in the formatted detail.
     */
    public static final String DEFAULT_DETAIL = "Cursor [{0}] could not be created for dataset [{1}] in project [{2}]. " +
        "The maximum number of concurrent cursors has been reached.";

    private static final long serialVersionUID = 1L;

    /**
     * The placeholders are filled in cursor, dataset, project order, the reverse of the parameter
     * list. For example, ("p1", "d1", "c1") starts the detail with "Cursor [c1]". Null ids make
     * toMap throw NullPointerException.
     */
    public CursorLimitReached(String projectId, String datasetId, String cursorId) {
        super(
            DEFAULT_TITLE, 
            MessageFormat.format(DEFAULT_DETAIL, cursorId, datasetId, projectId), 
            DEFAULT_TYPE, 
            DEFAULT_STATUS, 
            Stream.of(
                new AbstractMap.SimpleImmutableEntry<>("projectId", projectId),
                new AbstractMap.SimpleImmutableEntry<>("datasetId", datasetId),
                new AbstractMap.SimpleImmutableEntry<>("cursorId", cursorId)
            ).collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue))
        );
    }
}
