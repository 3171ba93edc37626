/*
 * Reports a 409 conflict when requested column headers already exist. The clashing names appear
 * both in the detail and in a conflicts parameter.
 */
package com.hcl.products.onetest.datasets.model.errors;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.hcl.onetest.common.error.OTSProblem;

import java.text.MessageFormat;
import java.util.AbstractMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.zalando.problem.Status;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ColumnHeaderExists extends DatasetsError {

    public static final OTSProblem.Type DEFAULT_TYPE = OTSProblem.Type.parse("/datasets/general/column-header-exists");

    public static final Status DEFAULT_STATUS = Status.CONFLICT;

    public static final String DEFAULT_TITLE = "Column Header Exists";

    public static final String DEFAULT_DETAIL = "Column Header(s) [{0}] already exist.";

    private static final long serialVersionUID = 1L;

    /**
     * MessageFormat receives the Set as a single argument and prints its toString, so {"a","b"}
     * yields "Column Header(s) [[a, b]] already exist." while the parameter holds "a,b". Both
     * follow the set's iteration order, and a null set fails in String.join.
     */
    public ColumnHeaderExists(Set<String> conflicts) {
        super(
            DEFAULT_TITLE, 
            MessageFormat.format(DEFAULT_DETAIL, conflicts), 
            DEFAULT_TYPE, 
            DEFAULT_STATUS, 
            Stream.of(
                new AbstractMap.SimpleImmutableEntry<>("conflicts", String.join(",", conflicts))
            ).collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue))
        );
    }
}
