/*
 * Turns a failed query parse into a 400 problem whose detail embeds the parser's message and whose
 * properties hold that message under "error".
 */
package com.hcl.products.onetest.datasets.model.errors.databases;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.hcl.onetest.common.error.OTSProblem;
import com.hcl.products.onetest.datasets.model.errors.DatasetsError;

import java.text.MessageFormat;
import java.util.AbstractMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.zalando.problem.Status;

/**
 * An error that occurs when database query parsing fails.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DatabaseQueryParsingError extends DatasetsError {
    public static final OTSProblem.Type DEFAULT_TYPE = OTSProblem.Type.parse("/datasets/databases/parsing-error");
    public final static Status DEFAULT_STATUS = Status.BAD_REQUEST;
    public final static String DEFAULT_TITLE = "Database Query Parsing Error";
    public final static String DEFAULT_DETAIL = "Failed to parse database query. Error message: {0}";
    private static final long serialVersionUID = 1L;

    /**
     * A null message appears as "null" in the detail but as "unknown" in the map. The Optional
     * fallback is needed because Collectors.toMap throws NullPointerException on a null value.
     * "unexpected token" gives the detail "Failed to parse database query. Error message:
     * unexpected token".
     */
    public DatabaseQueryParsingError(String message) {
        super(DEFAULT_TITLE,
                MessageFormat.format(DEFAULT_DETAIL, message),
                DEFAULT_TYPE,
                DEFAULT_STATUS,
                Stream.of(
                                new AbstractMap.SimpleImmutableEntry<>("error", Optional.ofNullable(message).orElse("unknown"))
                        )
                        .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue)));
    }

}
