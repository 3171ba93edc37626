/*
 * Reports a 404 for a cursor id that is unknown within a dataset and project. The ids appear in
 * the detail and as parameters.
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
public class CursorNotFound extends DatasetsError {

    public static final OTSProblem.Type DEFAULT_TYPE = OTSProblem.Type.parse("/datasets/cursor/not-found");

    public static final Status DEFAULT_STATUS = Status.NOT_FOUND;

    public static final String DEFAULT_TITLE = "Cursor Not Found";

    public static final String DEFAULT_DETAIL = "Cursor [{0}] does not exist for dataset [{1}] in project [{2}].";

    private static final long serialVersionUID = 1L;

    /**
     * ("p1", "d1", "c1") formats to "Cursor [c1] does not exist for dataset [d1] in project [p1]."
     * because {0} takes cursorId. A null id leads toMap to throw NullPointerException, so no error
     * object is produced.
     */
    public CursorNotFound(String projectId, String datasetId, String cursorId) {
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
