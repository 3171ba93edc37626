/*
 * Reports a 412 when the client's copy of a dataset is obsolete. Both version markers are quoted
 * in the detail and also stored as clientVersion and serverVersion parameters.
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
public class DataVersionMismatch extends DatasetsError {

    public static final OTSProblem.Type DEFAULT_TYPE = OTSProblem.Type.parse("/datasets/general/data-version-mismatch");

    public static final Status DEFAULT_STATUS = Status.PRECONDITION_FAILED;

    public static final String DEFAULT_TITLE = "Data Version Mismatch";

    public static final String DEFAULT_DETAIL =
            "The client copy of the dataset is obsolete. "
            + "Client last retrieved data at: [{0}] - Data was last modified on server at: [{1}]";

    private static final long serialVersionUID = 1L;

    /**
     * Both versions are strings inserted unchanged, so ("t1", "t2") yields "...retrieved data at:
     * [t1] - Data was last modified on server at: [t2]". No comparison happens here, and a null
     * version makes toMap throw NullPointerException.
     */
    public DataVersionMismatch(String clientVersion, String serverVersion) {
        super(
            DEFAULT_TITLE,
            MessageFormat.format(DEFAULT_DETAIL, clientVersion, serverVersion),
            DEFAULT_TYPE,
            DEFAULT_STATUS,
            Stream.of(
                new AbstractMap.SimpleImmutableEntry<>("clientVersion", clientVersion),
                new AbstractMap.SimpleImmutableEntry<>("serverVersion", serverVersion)
            ).collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue))
        );
    }
}
