package com.hcl.products.onetest.datasets.model.databases.vendor;

/**
 * A database vendor and the SQL dialect used for it.
 */
public interface DatabaseVendor {
    /**
     * One fixed name shared by every shift, so two overlapping shifts on one session collide.
     */
    String TEMP_TABLE_NAME = "datasets_temp_table";

    /**
     * A unique identifying name for the dialect support.
     *
     * @return A UUID-like string.
     * @apiNote By default, the JDBC URL subprotocol is used.
     */
    default String getUUID() {
        // Vendors sharing a subprotocol would share an ID unless one overrides this.
        return getSubprotocol();
    }

    /**
     * A display name to for this vendor for UI purposes.
     *
     * @return The database vendor's display name.
     */
    String getDisplayName();

    /**
     * Display this vendor to the UI? Vendors can be hidden from the UI while
     * the dialect stays available to the application.
     *
     * @return `true` by default.
     */
    default boolean visible() {
        return true;
    }

    /**
     * The JDBC subprotocol, eg. <code>postgresql</code> for the standard PostgreSQL JDBC implementation.
     *
     * @return A JDBC subprotocol, eg. <code>postgresql</code>
     */
    String getSubprotocol();

    /**
     * Gets the starting delimiter used to identify a specific identifier in the database.
     * For example, <code>"</code> in ANSI SQL or <code>[</code> in MS SQL Server.
     *
     * @return The starting identifier delimiter for the database dialect.
     */
    default String getIdentifierDelimStart() {
        // Start and end are separate because some dialects pair different characters; quoting
        // escapes only the end delimiter.
        return "\"";
    }

    /**
     * Gets the ending delimiter used to identify a specific identifier in the database.
     * For example, <code>"</code> in ANSI SQL or <code>]</code> in MS SQL Server.
     *
     * @return The ending identifier delimiter for the database dialect.
     */
    default String getIdentifierDelimEnd() {
        return "\"";
    }

    /**
     * Gets the SQL statement to select all rows from a table.
     *
     * @return The parameterized SQL statement with placeholders for {@link DatabaseVendorConstants#PLACEHOLDER_ID_DELIMITER_OPEN PLACEHOLDER_ID_DELIMITER_OPEN},
     * {@link DatabaseVendorConstants#PLACEHOLDER_ID_DELIMITER_CLOSE PLACEHOLDER_ID_DELIMITER_CLOSE}, and {@link DatabaseVendorConstants#PLACEHOLDER_ENTITY PLACEHOLDER_ENTITY}.
     */
    default String getStatementSelectAllFromEntity() {
        return "SELECT * FROM " + DatabaseVendorConstants.PLACEHOLDER_ID_DELIMITER_OPEN + DatabaseVendorConstants.PLACEHOLDER_ENTITY + DatabaseVendorConstants.PLACEHOLDER_ID_DELIMITER_CLOSE;
    }

    /**
     * Gets the SQL statement to select all rows from a subquery with a limit and offset.
     *
     * @return The parameterized SQL statement with placeholders for {@link DatabaseVendorConstants#PLACEHOLDER_SUBQUERY PLACEHOLDER_SUBQUERY},
     * {@link DatabaseVendorConstants#PARAM_ROW_LIMIT PARAM_ROW_LIMIT}, and {@link DatabaseVendorConstants#PARAM_OFFSET PARAM_OFFSET}.
     */
    default String getStatementSelectAllFromSubQueryWithRange() {
        // LIMIT comes before OFFSET here, so the row limit binds at position 1 and the offset at
        // 2; without ORDER BY the page contents follow whatever order the database returns.
        return "SELECT * FROM (" + DatabaseVendorConstants.PLACEHOLDER_SUBQUERY + ") subquery LIMIT " + DatabaseVendorConstants.PARAM_ROW_LIMIT + " OFFSET " + DatabaseVendorConstants.PARAM_OFFSET;
    }

    /**
     * Gets the SQL statement to select all rows from a subquery with a limit and offset, ordered by a key.
     *
     * @return The parameterized SQL statement with placeholders for {@link DatabaseVendorConstants#PLACEHOLDER_SUBQUERY PLACEHOLDER_SUBQUERY},
     * {@link DatabaseVendorConstants#PLACEHOLDER_ORDERING_KEY PLACEHOLDER_ORDERING_KEY}, {@link DatabaseVendorConstants#PLACEHOLDER_ID_DELIMITER_OPEN PLACEHOLDER_ID_DELIMITER_OPEN},
     * {@link DatabaseVendorConstants#PLACEHOLDER_ID_DELIMITER_CLOSE PLACEHOLDER_ID_DELIMITER_CLOSE}, {@link DatabaseVendorConstants#PARAM_ROW_LIMIT PARAM_ROW_LIMIT}, and {@link DatabaseVendorConstants#PARAM_OFFSET PARAM_OFFSET}.
     */
    default String getStatementSelectAllFromSubQueryWithRangeAndKey() {
        // Ordering by the key keeps successive pages stable for a given ordering.
        return "SELECT * FROM (" + DatabaseVendorConstants.PLACEHOLDER_SUBQUERY + ") subquery ORDER BY " + DatabaseVendorConstants.PLACEHOLDER_ID_DELIMITER_OPEN + DatabaseVendorConstants.PLACEHOLDER_ORDERING_KEY + DatabaseVendorConstants.PLACEHOLDER_ID_DELIMITER_CLOSE + " LIMIT " + DatabaseVendorConstants.PARAM_ROW_LIMIT + " OFFSET " + DatabaseVendorConstants.PARAM_OFFSET;
    }

    /**
     * Gets the SQL statement to select specific columns from a subquery, ordered by a key.
     *
     * @return The parameterized SQL statement with placeholders for {@link DatabaseVendorConstants#PLACEHOLDER_SUBQUERY PLACEHOLDER_SUBQUERY},
     * {@link DatabaseVendorConstants#PLACEHOLDER_COLUMN_NAMES PLACEHOLDER_COLUMN_NAMES}, {@link DatabaseVendorConstants#PLACEHOLDER_ORDERING_KEY PLACEHOLDER_ORDERING_KEY},
     * {@link DatabaseVendorConstants#PLACEHOLDER_ID_DELIMITER_OPEN PLACEHOLDER_ID_DELIMITER_OPEN}, and {@link DatabaseVendorConstants#PLACEHOLDER_ID_DELIMITER_CLOSE PLACEHOLDER_ID_DELIMITER_CLOSE}.
     */
    default String getStatementSelectColumnsFromSubQuery() {
        return "SELECT " + DatabaseVendorConstants.PLACEHOLDER_COLUMN_NAMES + " FROM (" + DatabaseVendorConstants.PLACEHOLDER_SUBQUERY + ") subquery ORDER BY " + DatabaseVendorConstants.PLACEHOLDER_ID_DELIMITER_OPEN + DatabaseVendorConstants.PLACEHOLDER_ORDERING_KEY + DatabaseVendorConstants.PLACEHOLDER_ID_DELIMITER_CLOSE;
    }

    /**
     * Gets the SQL statement to select the row count from a subquery.
     *
     * @return The parameterized SQL statement with a placeholder for {@link DatabaseVendorConstants#PLACEHOLDER_SUBQUERY PLACEHOLDER_SUBQUERY}.
     */
    default String getStatementSelectRowCountFromSubquery() {
        return "SELECT COUNT(*) FROM (" + DatabaseVendorConstants.PLACEHOLDER_SUBQUERY + ") subquery";
    }

    /**
     * Gets the SQL statement to update a row in a table.
     *
     * @return The parameterized SQL statement with placeholders for {@link DatabaseVendorConstants#PLACEHOLDER_ID_DELIMITER_OPEN PLACEHOLDER_ID_DELIMITER_OPEN},
     * {@link DatabaseVendorConstants#PLACEHOLDER_ID_DELIMITER_CLOSE PLACEHOLDER_ID_DELIMITER_CLOSE}, {@link DatabaseVendorConstants#PLACEHOLDER_ENTITY PLACEHOLDER_ENTITY},
     * {@link DatabaseVendorConstants#PLACEHOLDER_COLUMN_VALUE_PAIRS PLACEHOLDER_COLUMN_VALUE_PAIRS}, {@link DatabaseVendorConstants#PLACEHOLDER_ORDERING_KEY PLACEHOLDER_ORDERING_KEY}, and {@link DatabaseVendorConstants#PARAM_INDEX PARAM_INDEX}.
     */
    default String getStatementUpdateRow() {
        return "UPDATE " + DatabaseVendorConstants.PLACEHOLDER_ID_DELIMITER_OPEN + DatabaseVendorConstants.PLACEHOLDER_ENTITY + DatabaseVendorConstants.PLACEHOLDER_ID_DELIMITER_CLOSE + " SET " + DatabaseVendorConstants.PLACEHOLDER_COLUMN_VALUE_PAIRS + " WHERE " + DatabaseVendorConstants.PLACEHOLDER_ID_DELIMITER_OPEN + DatabaseVendorConstants.PLACEHOLDER_ORDERING_KEY + DatabaseVendorConstants.PLACEHOLDER_ID_DELIMITER_CLOSE + " = " + DatabaseVendorConstants.PARAM_INDEX;
    }

    /**
     * Gets the SQL statement to insert a row into a table.
     *
     * @return The parameterized SQL statement with placeholders for {@link DatabaseVendorConstants#PLACEHOLDER_ID_DELIMITER_OPEN PLACEHOLDER_ID_DELIMITER_OPEN},
     * {@link DatabaseVendorConstants#PLACEHOLDER_ID_DELIMITER_CLOSE PLACEHOLDER_ID_DELIMITER_CLOSE}, {@link DatabaseVendorConstants#PLACEHOLDER_ENTITY PLACEHOLDER_ENTITY},
     * {@link DatabaseVendorConstants#PLACEHOLDER_COLUMN_NAMES PLACEHOLDER_COLUMN_NAMES}, and {@link DatabaseVendorConstants#PLACEHOLDER_VALUES PLACEHOLDER_VALUES}.
     */
    default String getStatementInsertRow() {
        return "INSERT INTO " + DatabaseVendorConstants.PLACEHOLDER_ID_DELIMITER_OPEN + DatabaseVendorConstants.PLACEHOLDER_ENTITY + DatabaseVendorConstants.PLACEHOLDER_ID_DELIMITER_CLOSE + "(" + DatabaseVendorConstants.PLACEHOLDER_COLUMN_NAMES + ") VALUES(" + DatabaseVendorConstants.PLACEHOLDER_VALUES + ")";
    }

    /**
     * Gets the SQL statement to delete a row from a table.
     *
     * @return The parameterized SQL statement with placeholders for {@link DatabaseVendorConstants#PLACEHOLDER_ID_DELIMITER_OPEN PLACEHOLDER_ID_DELIMITER_OPEN},
     * {@link DatabaseVendorConstants#PLACEHOLDER_ID_DELIMITER_CLOSE PLACEHOLDER_ID_DELIMITER_CLOSE}, {@link DatabaseVendorConstants#PLACEHOLDER_ENTITY PLACEHOLDER_ENTITY},
     * {@link DatabaseVendorConstants#PLACEHOLDER_ORDERING_KEY PLACEHOLDER_ORDERING_KEY}, and {@link DatabaseVendorConstants#PARAM_INDEX PARAM_INDEX}.
     */
    default String getStatementDeleteRow() {
        return "DELETE FROM " + DatabaseVendorConstants.PLACEHOLDER_ID_DELIMITER_OPEN + DatabaseVendorConstants.PLACEHOLDER_ENTITY + DatabaseVendorConstants.PLACEHOLDER_ID_DELIMITER_CLOSE + " WHERE " + DatabaseVendorConstants.PLACEHOLDER_ID_DELIMITER_OPEN + DatabaseVendorConstants.PLACEHOLDER_ORDERING_KEY + DatabaseVendorConstants.PLACEHOLDER_ID_DELIMITER_CLOSE + " = " + DatabaseVendorConstants.PARAM_INDEX;
    }

    /**
     * Gets the first step of the SQL statement to shift all rows down by one.
     * This involves copying rows to a temporary table.
     *
     * @return The parameterized SQL statement with placeholders for {@link DatabaseVendorConstants#PLACEHOLDER_COLUMN_NAMES_COPY_AS PLACEHOLDER_COLUMN_NAMES_COPY_AS},
     * {@link DatabaseVendorConstants#PLACEHOLDER_ID_DELIMITER_OPEN PLACEHOLDER_ID_DELIMITER_OPEN}, {@link DatabaseVendorConstants#PLACEHOLDER_ID_DELIMITER_CLOSE PLACEHOLDER_ID_DELIMITER_CLOSE},
     * {@link DatabaseVendorConstants#PLACEHOLDER_ENTITY PLACEHOLDER_ENTITY}, {@link DatabaseVendorConstants#PLACEHOLDER_ORDERING_KEY PLACEHOLDER_ORDERING_KEY}, and {@link DatabaseVendorConstants#PARAM_INDEX PARAM_INDEX}.
     */
    default String getStatementShiftAllRowsDown1() {
        // The key filter is >=, so the row at the index itself is moved too.
        return "CREATE TEMPORARY TABLE " + TEMP_TABLE_NAME + " AS SELECT " + DatabaseVendorConstants.PLACEHOLDER_COLUMN_NAMES_COPY_AS + " FROM " + DatabaseVendorConstants.PLACEHOLDER_ID_DELIMITER_OPEN + DatabaseVendorConstants.PLACEHOLDER_ENTITY + DatabaseVendorConstants.PLACEHOLDER_ID_DELIMITER_CLOSE + " WHERE " + DatabaseVendorConstants.PLACEHOLDER_ID_DELIMITER_OPEN + DatabaseVendorConstants.PLACEHOLDER_ORDERING_KEY + DatabaseVendorConstants.PLACEHOLDER_ID_DELIMITER_CLOSE + " >= " + DatabaseVendorConstants.PARAM_INDEX + "; ";
    }

    /**
     * Gets the second step of the SQL statement to shift all rows down by one.
     * This involves deleting the original rows.
     *
     * @return The parameterized SQL statement with placeholders for {@link DatabaseVendorConstants#PLACEHOLDER_ID_DELIMITER_OPEN PLACEHOLDER_ID_DELIMITER_OPEN},
     * {@link DatabaseVendorConstants#PLACEHOLDER_ID_DELIMITER_CLOSE PLACEHOLDER_ID_DELIMITER_CLOSE}, {@link DatabaseVendorConstants#PLACEHOLDER_ENTITY PLACEHOLDER_ENTITY},
     * {@link DatabaseVendorConstants#PLACEHOLDER_ORDERING_KEY PLACEHOLDER_ORDERING_KEY}, and {@link DatabaseVendorConstants#PARAM_INDEX PARAM_INDEX}.
     */
    default String getStatementShiftAllRowsDown2() {
        // Deletes exactly the rows step 1 copied, as long as both get the same index.
        return "DELETE FROM " + DatabaseVendorConstants.PLACEHOLDER_ID_DELIMITER_OPEN + DatabaseVendorConstants.PLACEHOLDER_ENTITY + DatabaseVendorConstants.PLACEHOLDER_ID_DELIMITER_CLOSE + " WHERE " + DatabaseVendorConstants.PLACEHOLDER_ID_DELIMITER_OPEN + DatabaseVendorConstants.PLACEHOLDER_ORDERING_KEY + DatabaseVendorConstants.PLACEHOLDER_ID_DELIMITER_CLOSE + " >= " + DatabaseVendorConstants.PARAM_INDEX + "; ";
    }

    /**
     * Gets the third step of the SQL statement to shift all rows down by one.
     * This involves re-inserting the copied rows.
     *
     * @return The parameterized SQL statement with placeholders for {@link DatabaseVendorConstants#PLACEHOLDER_ID_DELIMITER_OPEN PLACEHOLDER_ID_DELIMITER_OPEN},
     * {@link DatabaseVendorConstants#PLACEHOLDER_ID_DELIMITER_CLOSE PLACEHOLDER_ID_DELIMITER_CLOSE}, {@link DatabaseVendorConstants#PLACEHOLDER_ENTITY PLACEHOLDER_ENTITY},
     * and {@link DatabaseVendorConstants#PLACEHOLDER_COLUMN_NAMES PLACEHOLDER_COLUMN_NAMES}.
     */
    default String getStatementShiftAllRowsDown3() {
        // Re-inserts the copied rows; any shift of key values relies on the expressions given in
        // the step 1 copy-as list.
        return "INSERT INTO " + DatabaseVendorConstants.PLACEHOLDER_ID_DELIMITER_OPEN + DatabaseVendorConstants.PLACEHOLDER_ENTITY + DatabaseVendorConstants.PLACEHOLDER_ID_DELIMITER_CLOSE + " (" + DatabaseVendorConstants.PLACEHOLDER_COLUMN_NAMES + ") SELECT " + DatabaseVendorConstants.PLACEHOLDER_COLUMN_NAMES + " FROM " + TEMP_TABLE_NAME + "; ";
    }

    /**
     * Gets the fourth and final step of the SQL statement to shift all rows down by one.
     * This involves dropping the temporary table.
     *
     * @return The SQL statement to drop the temporary table.
     */
    default String getStatementShiftAllRowsDown4() {
        // Plain DROP TABLE, with no IF EXISTS, so it errors if the table is absent.
        return "DROP TABLE " + TEMP_TABLE_NAME + ";";
    }
}
