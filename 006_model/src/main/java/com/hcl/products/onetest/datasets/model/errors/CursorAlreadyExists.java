/*
 * Reports a 409 conflict when a cursor id is already in use for a dataset in a project. The three
 * ids appear both in the detail text and as separate parameters.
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
public class CursorAlreadyExists extends DatasetsError {

    public static final OTSProblem.Type DEFAULT_TYPE = OTSProblem.Type.parse("/datasets/cursor/already-exists");

    public static final Status DEFAULT_STATUS = Status.CONFLICT;

    public static final String DEFAULT_TITLE = "Cursor Already Exists";

    public static final String DEFAULT_DETAIL = "Cursor [{0}] already exists for dataset [{1}] in project [{2}].";

    private static final long serialVersionUID = 1L;

    /**
     * Arguments come in project, dataset, cursor order, but the pattern fills the cursor first. So
     * ("p1", "d1", "c1") gives "Cursor [c1] already exists for dataset [d1] in project [p1]." Any
     * null id throws NullPointerException from toMap.
     */
    public CursorAlreadyExists(String projectId, String datasetId, String cursorId) {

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
