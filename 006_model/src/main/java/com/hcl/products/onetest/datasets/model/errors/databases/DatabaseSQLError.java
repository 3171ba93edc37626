/*
 * Reports an SQLException raised while using a database connection as a 500 problem. The
 * constructor builds the detail from the connection id and the exception and adds a properties map
 * with connectionId and error entries. It also keeps the original SQLException so callers can
 * reach it through getException.
 */
package com.hcl.products.onetest.datasets.model.errors.databases;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.hcl.onetest.common.error.OTSProblem;
import com.hcl.products.onetest.datasets.model.errors.DatasetsError;

import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.AbstractMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.zalando.problem.Status;

/**
 * An error that occurs in the SQL layer.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DatabaseSQLError extends DatasetsError {
    public static final OTSProblem.Type DEFAULT_TYPE = OTSProblem.Type.parse("/datasets/databases/sql-error");
    public final static Status DEFAULT_STATUS = Status.INTERNAL_SERVER_ERROR;
    public final static String DEFAULT_TITLE = "Database SQL Error";
    public final static String DEFAULT_DETAIL = "An error was encountered while using database [{0}] : {1}";
    private static final long serialVersionUID = 1L;
    /**
     * Held alongside the problem fields so callers can inspect the SQLException itself, for
     * example its SQL state or vendor error code.
     */
    private final SQLException exception;

    /**
     * ex must be non-null, since getMessage is called on it. An SQLException without a message
     * yields "SQLException" under "error", and a null connectionId yields "Connection Test" in the
     * map but "null" in the detail.
     */
    public DatabaseSQLError(String connectionId, SQLException ex, Logger log) {
        super(DEFAULT_TITLE,
                MessageFormat.format(DEFAULT_DETAIL, connectionId, ex),
                DEFAULT_TYPE,
                DEFAULT_STATUS,
                Stream.of(
                                new AbstractMap.SimpleImmutableEntry<>("connectionId", Optional.ofNullable(connectionId).orElse("Connection Test")),
                                new AbstractMap.SimpleImmutableEntry<>("error", Optional.ofNullable(ex.getMessage()).orElse("SQLException"))
                        )
                        .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue)));
        exception = ex;
    }

    /**
     * The SQL exception that caused this error.
     *
     * @return the exception
     */
    public SQLException getException() {
        return exception;
    }

}
