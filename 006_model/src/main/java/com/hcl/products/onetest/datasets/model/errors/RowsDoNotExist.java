/*
 * Reports row numbers that were referenced but do not exist, as HTTP 400. The set is turned into
 * its string form once for the detail and once for the "conflicts" map entry. DatasetsError
 * therefore receives text rather than the numbers themselves.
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

/**
 * General exception for invalid row numbers passed to cursor for deletion/update/insert
 * Returns list of row numbers that do not exist that were passed.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RowsDoNotExist extends DatasetsError {
    public static final OTSProblem.Type DEFAULT_TYPE = OTSProblem.Type.parse("/datasets/general/rows-do-not-exists");
    public static final Status DEFAULT_STATUS = Status.BAD_REQUEST;
    public static final String DEFAULT_TITLE = "Rows Do Not Exists";
    public static final String DEFAULT_DETAIL = "Row(s) [{0}] do not exist.";
    private static final long serialVersionUID = 1L;

    public RowsDoNotExist(Set<Integer> conflicts) {
        // Set.toString wraps its elements in brackets inside the template's own brackets, so a set
        // of 3 and 7 gives "Row(s) [[3, 7]] do not exist.", with element order set by the Set
        // implementation. An empty set gives "[[]]" and a null set throws NullPointerException.
        super(DEFAULT_TITLE, MessageFormat.format(DEFAULT_DETAIL, conflicts.toString()), DEFAULT_TYPE, DEFAULT_STATUS, Stream.of(
                new AbstractMap.SimpleImmutableEntry<>("conflicts", conflicts.toString()))
            .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue)));
    }

}
