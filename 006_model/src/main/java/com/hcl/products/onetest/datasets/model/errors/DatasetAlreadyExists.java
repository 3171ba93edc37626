/*
 * Reports a 409 when a dataset id is already taken in a project. Both ids appear in the detail and
 * in the parameter map.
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
public class DatasetAlreadyExists extends DatasetsError {

    public static final OTSProblem.Type DEFAULT_TYPE = OTSProblem.Type.parse("/datasets/dataset/already-exists");

    public static final Status DEFAULT_STATUS = Status.CONFLICT;

    public static final String DEFAULT_TITLE = "Dataset Already Exists";

    public static final String DEFAULT_DETAIL = "Dataset [{0}] already exists in project [{1}].";

    private static final long serialVersionUID = 1L;

    /**
     * Takes the project first but formats the dataset first: ("p1", "d1") gives "Dataset [d1]
     * already exists in project [p1]." A null id throws NullPointerException from toMap.
     */
    public DatasetAlreadyExists(String projectId, String datasetId) {
        super(
            DEFAULT_TITLE, 
            MessageFormat.format(DEFAULT_DETAIL, datasetId, projectId), 
            DEFAULT_TYPE, 
            DEFAULT_STATUS, 
            Stream.of(
                new AbstractMap.SimpleImmutableEntry<>("projectId", projectId),
                new AbstractMap.SimpleImmutableEntry<>("datasetId", datasetId)
            ).collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue))
        );
    }
}
