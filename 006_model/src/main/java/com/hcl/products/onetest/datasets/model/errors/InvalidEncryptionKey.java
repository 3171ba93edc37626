/*
 * Signals that a supplied key or password does not work for a dataset, as HTTP 400. The project
 * and dataset identifiers fill the detail text. They also go to DatasetsError as a two-entry map
 * keyed "projectId" and "datasetId".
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
 * Jackson skips unrecognized JSON properties when reading this type back, instead of failing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InvalidEncryptionKey extends DatasetsError {
    public static final OTSProblem.Type DEFAULT_TYPE = OTSProblem.Type.parse("/datasets/encryption/invalid-key");
    public static final Status DEFAULT_STATUS = Status.BAD_REQUEST;
    public static final String DEFAULT_TITLE = "Invalid Key";
    public static final String DEFAULT_DETAIL = "The specified key/password is not valid for dataset [{0}] in project [{1}].";
    private static final long serialVersionUID = 1L;

    public InvalidEncryptionKey(String projectId, String datasetId) {
        // The template names the dataset before the project, so projectId p1 and datasetId d1
        // yield "...not valid for dataset [d1] in project [p1].".
        super(DEFAULT_TITLE, MessageFormat.format(DEFAULT_DETAIL, datasetId, projectId), DEFAULT_TYPE, DEFAULT_STATUS, Stream.of(
                new AbstractMap.SimpleImmutableEntry<>("projectId", projectId),
                new AbstractMap.SimpleImmutableEntry<>("datasetId", datasetId))
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue)));
    }
}
