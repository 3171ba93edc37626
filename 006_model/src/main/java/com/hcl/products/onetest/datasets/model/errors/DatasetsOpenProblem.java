/*
 * Builds the error raised when a cursor cannot be opened on a dataset, reported as HTTP 500. The
 * constructor fills a fixed detail template with the cursor, dataset and project identifiers and
 * an underlying message. It also passes the same four values to DatasetsError as a keyed map.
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
 * Exception for general errors related to opening a cursor on the dataset.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DatasetsOpenProblem extends DatasetsError {
    public static final OTSProblem.Type DEFAULT_TYPE = OTSProblem.Type.parse("/datasets/datasets/open-problem");
    public static final Status DEFAULT_STATUS = Status.INTERNAL_SERVER_ERROR;
    public static final String DEFAULT_TITLE = "Datasets Open Problem";
    /**
     * Placeholders run cursor, dataset, project, message, which is not the constructor's parameter
     * order; projectId p1, datasetId d1, cursorId c1 and eMessage timeout give "Cursor [c1] could
     * not be created for dataset [d1] in project [p1].  timeout".
     */
    public static final String DEFAULT_DETAIL = "Cursor [{0}] could not be created for dataset [{1}] in project [{2}].  {3}";
    private static final long serialVersionUID = 1L;

    public DatasetsOpenProblem(String projectId, String datasetId, String cursorId, String eMessage) {
        // Collectors.toMap rejects null values with a NullPointerException, so every argument must
        // be non-null, even though MessageFormat alone would just print "null".
        super(DEFAULT_TITLE, MessageFormat.format(DEFAULT_DETAIL, cursorId, datasetId, projectId, eMessage), DEFAULT_TYPE, DEFAULT_STATUS, Stream.of(
                new AbstractMap.SimpleImmutableEntry<>("projectId", projectId),
                new AbstractMap.SimpleImmutableEntry<>("datasetId", datasetId),
                new AbstractMap.SimpleImmutableEntry<>("cursorId", cursorId),
                new AbstractMap.SimpleImmutableEntry<>("errorMessage", eMessage))
            .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue)));
    }
}
