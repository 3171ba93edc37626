/*
 * Reports a failed column encryption as a 500 problem whose title, detail and type never vary. The
 * ids and the collected error text go into the parameter map that DatasetsError stores. The detail
 * points to the log, so the parameters are the only place the cursor and errors appear. The
 * five-argument constructor additionally records a displayError value.
 */
package com.hcl.products.onetest.datasets.model.errors;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.hcl.onetest.common.error.OTSProblem;

import java.util.AbstractMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.zalando.problem.Status;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ColumnEncryptionError extends DatasetsError {

    /**
     * Problem type path under /datasets/encryption. It hides DatasetsError's DEFAULT_TYPE, so code
     * reading this constant through the subclass gets this value.
     */
    public static final OTSProblem.Type DEFAULT_TYPE = OTSProblem.Type.parse("/datasets/encryption/column");

    public static final Status DEFAULT_STATUS = Status.INTERNAL_SERVER_ERROR;

    public static final String DEFAULT_TITLE = "Column Encryption";

    public static final String DEFAULT_DETAIL = "A problem was encountered during encryption. See log for more information.";

    private static final long serialVersionUID = 1L;

    /**
     * Each entry becomes one map key. The list is joined with commas and no spaces, so ["x", "y"]
     * is stored as "x,y". A null id or null list makes construction throw NullPointerException,
     * from toMap or String.join respectively.
     */
    public ColumnEncryptionError(String projectId, String datasetId, String cursorId, List<String> errorList) {
        super(
            DEFAULT_TITLE, 
            DEFAULT_DETAIL, 
            DEFAULT_TYPE, 
            DEFAULT_STATUS, 
            Stream.of(
                new AbstractMap.SimpleImmutableEntry<>("projectId", projectId),
                new AbstractMap.SimpleImmutableEntry<>("datasetId", datasetId),
                new AbstractMap.SimpleImmutableEntry<>("cursorId", cursorId),
                new AbstractMap.SimpleImmutableEntry<>("errorList", String.join(",", errorList))
            ).collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue))
        );
    }

    /**
     * Adds a displayError key to the four above. Because toMap refuses null values, displayError
     * must be non-null.
     */
    public ColumnEncryptionError(String projectId, String datasetId, String cursorId, List<String> errorList, String displayError) {
        super(
            DEFAULT_TITLE, 
            DEFAULT_DETAIL, 
            DEFAULT_TYPE, 
            DEFAULT_STATUS, 
            Stream.of(
                new AbstractMap.SimpleImmutableEntry<>("projectId", projectId),
                new AbstractMap.SimpleImmutableEntry<>("datasetId", datasetId),
                new AbstractMap.SimpleImmutableEntry<>("cursorId", cursorId),
                new AbstractMap.SimpleImmutableEntry<>("errorList", String.join(",", errorList)),
                new AbstractMap.SimpleImmutableEntry<>("displayError", displayError)
            ).collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue))
        );
    }
}
