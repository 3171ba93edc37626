/*
 * Reports that the caller lacks permission for a resource, as HTTP 403. The constructor takes the
 * resource type and name and formats both into the detail. It also stores them under "type" and
 * "name" in the map passed to DatasetsError.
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
 * Exception for general errors related to access permission to resources.  Not related to authentication.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InsufficientPrivileges extends DatasetsError {
    public static final OTSProblem.Type DEFAULT_TYPE = OTSProblem.Type.parse("/datasets/general/insufficient-privileges");
    public static final Status DEFAULT_STATUS = Status.FORBIDDEN;
    public static final String DEFAULT_TITLE = "Insufficient privileges";
    /**
     * The resource name fills {0} and the type fills {1}.
     */
    public static final String DEFAULT_DETAIL = "The requesting user does not have permission to access the requested resource [{0}] of type [{1}]";
    private static final long serialVersionUID = 1L;

    public InsufficientPrivileges(String resourceType, String resourceName) {
        // The arguments are given to MessageFormat in the reverse of the parameter order to match
        // the template, so resourceType "dataset" and resourceName "d1" give "...requested
        // resource [d1] of type [dataset]". Both must be non-null for toMap.
        super(DEFAULT_TITLE, MessageFormat.format(DEFAULT_DETAIL, resourceName, resourceType), DEFAULT_TYPE, DEFAULT_STATUS, Stream.of(
                new AbstractMap.SimpleImmutableEntry<>("name", resourceName),
                new AbstractMap.SimpleImmutableEntry<>("type", resourceType))
            .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue)));
    }
}
