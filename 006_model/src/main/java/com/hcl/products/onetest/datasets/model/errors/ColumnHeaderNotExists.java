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
 * Bad request raised when one or more named column headers do not exist.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ColumnHeaderNotExists extends DatasetsError {

    public static final OTSProblem.Type DEFAULT_TYPE = OTSProblem.Type.parse("/datasets/general/column-header-not-exists");

    public static final Status DEFAULT_STATUS = Status.BAD_REQUEST;

    public static final String DEFAULT_TITLE = "Column Header Not Exists";

    public static final String DEFAULT_DETAIL = "Column Header(s) [{0}] does not exist.";

    private static final long serialVersionUID = 1L;

    /**
     * The detail formats the Set through its toString, so {"x"} gives "[[x]]". The conflicts
     * parameter joins with bare commas. A null set fails in String.join; a null element is joined
     * as "null".
     */
    public ColumnHeaderNotExists(Set<String> conflicts) {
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
