/*
 * Reports a 404 when a dataset id cannot be found in a project. Both ids appear in the detail and
 * as parameters.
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
public class DatasetNotFound extends DatasetsError {

    public static final OTSProblem.Type DEFAULT_TYPE = OTSProblem.Type.parse("/datasets/dataset/not-found");

    public static final Status DEFAULT_STATUS = Status.NOT_FOUND;

    public static final String DEFAULT_TITLE = "Dataset Not Found";

    public static final String DEFAULT_DETAIL = "Could not find dataset [{0}] in project [{1}].";

    private static final long serialVersionUID = 1L;

    /**
     * ("p1", "d1") formats to "Could not find dataset [d1] in project [p1]." since {0} is
     * datasetId. Null ids make toMap throw NullPointerException.
     */
    public DatasetNotFound(String projectId, String datasetId) {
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
