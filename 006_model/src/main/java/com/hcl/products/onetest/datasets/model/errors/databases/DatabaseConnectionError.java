/*
 * Wraps a failure to connect to a database as a 500 problem and logs it while the error is being
 * constructed. The constructor formats a detail string from the connection id and the exception.
 * It builds a two-entry properties map with fallbacks for missing values, passes both to
 * DatasetsError, and then writes an error log entry.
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

import org.slf4j.Logger;
import org.zalando.problem.Status;

/**
 * A generic database problem which typically indicates a problem with a particular database connection
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DatabaseConnectionError extends DatasetsError {
    public static final OTSProblem.Type DEFAULT_TYPE = OTSProblem.Type.parse("/datasets/databases/connection-error");
    public final static Status DEFAULT_STATUS = Status.INTERNAL_SERVER_ERROR;
    public final static String DEFAULT_TITLE = "Database Connection Error";
    public final static String DEFAULT_DETAIL = "An error was encountered while connecting to database [{0}] : {1}";
    private static final long serialVersionUID = 1L;

    /**
     * ex must be non-null, since getMessage is called on it. MessageFormat renders ex through
     * toString, so the detail holds the exception class name as well as its message. A null
     * connectionId shows as "null" in the detail but as "Connection Test" in the map.
     */
    public DatabaseConnectionError(String connectionId, Exception ex, Logger log) {
        super(DEFAULT_TITLE,
                MessageFormat.format(DEFAULT_DETAIL, connectionId, ex),
                DEFAULT_TYPE,
                DEFAULT_STATUS,
                Stream.of(
                                new AbstractMap.SimpleImmutableEntry<>("connectionId", Optional.ofNullable(connectionId).orElse("Connection Test")),
                                new AbstractMap.SimpleImmutableEntry<>("error", Optional.ofNullable(ex.getMessage()).orElse("Unable to connect to database"))
                        )
                        .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue)));

        // ex is a trailing Throwable, so SLF4J fills the single placeholder with connectionId and
        // logs ex's stack trace. This runs on every construction, whether or not the error is
        // thrown.
        log.error("An error was encountered while connecting to database {}", connectionId, ex);
    }

}
