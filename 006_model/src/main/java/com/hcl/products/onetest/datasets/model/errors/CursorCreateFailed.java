/*
 * Wraps a cursor creation failure as a problem with status 404. The underlying message is appended
 * to the detail and also kept as an errorMessage parameter beside the three ids.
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
public class CursorCreateFailed extends DatasetsError {

    public static final OTSProblem.Type DEFAULT_TYPE = OTSProblem.Type.parse("/datasets/cursor/create-failed");

    public static final Status DEFAULT_STATUS = Status.NOT_FOUND;

    public static final String DEFAULT_TITLE = "Cursor Create Failed";

    public static final String DEFAULT_DETAIL = "Cursor [{0}] could not be created for dataset [{1}] in project [{2}].  {3}";

    private static final long serialVersionUID = 1L;

    /**
     * With ("p1", "d1", "c1", "timeout") the detail reads "Cursor [c1] could not be created for
     * dataset [d1] in project [p1].  timeout", with two spaces before the message. A null eMessage
     * prints as null in the detail, but toMap then throws NullPointerException.
     */
    public CursorCreateFailed(String projectId, String datasetId, String cursorId, String eMessage) {
        super(
            DEFAULT_TITLE, 
            MessageFormat.format(DEFAULT_DETAIL, cursorId, datasetId, projectId, eMessage), 
            DEFAULT_TYPE, 
            DEFAULT_STATUS, 
            Stream.of(
                new AbstractMap.SimpleImmutableEntry<>("projectId", projectId),
                new AbstractMap.SimpleImmutableEntry<>("datasetId", datasetId),
                new AbstractMap.SimpleImmutableEntry<>("cursorId", cursorId),
                new AbstractMap.SimpleImmutableEntry<>("errorMessage", eMessage)
            ).collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue))
        );
    }
}
