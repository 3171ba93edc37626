/*
 * Builds a 400 Bad Request problem for a database that could not be classified. The reason goes
 * both into the formatted detail text and into a one-entry properties map under "reason", and both
 * are handed to DatasetsError.
 */
package com.hcl.products.onetest.datasets.model.errors.databases;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.hcl.onetest.common.error.OTSProblem;
import com.hcl.products.onetest.datasets.model.errors.DatasetsError;

import java.text.MessageFormat;
import java.util.AbstractMap;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.zalando.problem.Status;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CannotClassifyDatabase extends DatasetsError {
    public static final OTSProblem.Type DEFAULT_TYPE = OTSProblem.Type.parse("/datasets/databases/cannot-classify");
    public final static Status DEFAULT_STATUS = Status.BAD_REQUEST;
    public final static String DEFAULT_TITLE = "Cannot Classify Database";
    public final static String DEFAULT_DETAIL = "Failed to classify database: {0}";
    private static final long serialVersionUID = 1L;

    /**
     * The reason must not be null, because Collectors.toMap throws NullPointerException on a null
     * value and there is no fallback here. For "no driver", the detail reads "Failed to classify
     * database: no driver".
     */
    public CannotClassifyDatabase(String reason) {
        super(DEFAULT_TITLE,
                MessageFormat.format(DEFAULT_DETAIL, reason),
                DEFAULT_TYPE,
                DEFAULT_STATUS,
                Stream.of(
                                new AbstractMap.SimpleImmutableEntry<>("reason", reason)
                        )
                        .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue)));
    }

}
