package com.talnoro.ghv.jdbc.common;

import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Small JDBC helpers shared by the driver's classes.
 */
public final class DbHelper {

    private static final Logger logger = LoggerFactory.getLogger(DbHelper.class.getName());

    private DbHelper() {
    }

    /** Closes the result set if there is one; a failure is only logged. */
    public static void closeResultSet(ResultSet resultSet) {
        if (resultSet != null) {
            try {
                resultSet.close();
            } catch (SQLException e) {
                // The failure is only logged at DEBUG, so a close called from a finally block
                // never throws over the exception already on its way out.
                logger.log(Level.DEBUG, e, "Failed to close result set");
            }
        }
    }

    /** Closes the statement if there is one; a failure is only logged. */
    public static void closeStatement(Statement statement) {
        if (statement != null) {
            try {
                statement.close();
            } catch (SQLException e) {
                logger.log(Level.DEBUG, e, "Failed to close statement");
            }
        }
    }

    /** schema.name, or the name alone when there is no schema. */
    public static String createFullDbPath(String schema, String name) {
        // An empty schema counts as none: ("", "T") gives "T" and ("APP", "T") gives "APP.T".
        // Nothing is quoted here, so callers quote names beforehand.
        return schema == null || schema.isEmpty() ? name : schema + "." + name;
    }
}
