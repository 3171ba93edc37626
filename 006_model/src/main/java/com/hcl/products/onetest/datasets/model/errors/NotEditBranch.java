/*
 * Rejects an edit on a branch that does not allow edits, as HTTP 400. The constructor formats the
 * branch and project into the detail. It hands a two-entry map built from the same two values to
 * DatasetsError.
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
 * For attempts to edit a dataset that is on a non-edit branch.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NotEditBranch extends DatasetsError {
    public static final OTSProblem.Type DEFAULT_TYPE = OTSProblem.Type.parse("/datasets/general/not-edit-branch");
    public static final Status DEFAULT_STATUS = Status.BAD_REQUEST;
    public static final String DEFAULT_TITLE = "Invalid Branch Type";
    /**
     * {0} is the branch and {1} is the project, the reverse of the constructor's parameter order.
     */
    public static final String DEFAULT_DETAIL = "An edit operation was attempted on non-edit branch [{0}] in project [{1}].";
    private static final long serialVersionUID = 1L;

    public NotEditBranch(String projectId, String branch) {
        // For projectId p1 and branch main the detail is "An edit operation was attempted on
        // non-edit branch [main] in project [p1]."; both arguments must be non-null for toMap.
        super(DEFAULT_TITLE, MessageFormat.format(DEFAULT_DETAIL, branch, projectId), DEFAULT_TYPE, DEFAULT_STATUS, Stream.of(
                new AbstractMap.SimpleImmutableEntry<>("projectId", projectId),
                new AbstractMap.SimpleImmutableEntry<>("datasetId", branch))
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue)));
    }
}
