package com.hcl.products.onetest.datasets.model.databases.vendor;

import static com.hcl.products.onetest.datasets.model.databases.vendor.DatabaseVendorConstants.*;
import static com.hcl.products.onetest.datasets.model.databases.vendor.QueryParameterUtil.getParameterPositions;
import static com.hcl.products.onetest.datasets.model.databases.vendor.QueryParameterUtil.parameterizeQuery;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Map;

/**
 * A collection of generic database queries that can be used across database vendors.
 */
public class DatabaseQueryUtil {

    /**
     * Throws so that even reflective instantiation fails; every method is static.
     */
    private DatabaseQueryUtil() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Escapes an identifier for use between the vendor's identifier delimiters
     * by doubling any occurrence of the closing delimiter.
     */
    private static String quoteIdentifier(final DatabaseVendor vendor, final String identifier) {
        // Doubling the closing delimiter keeps the name inside the quotes, e.g. with " delimiters,
        // a"b becomes a""b.
        final String end = vendor.getIdentifierDelimEnd();
        return identifier.replace(end, end + end);
    }

    /**
     * Gets a parameterized SQL statement to select all rows from an entity.
     *
     * @param vendor The database vendor.
     * @param entity The name of the entity to select from.
     * @return The parameterized SQL statement.
     */
    public static String parameterizeStatementSelectAllFromEntity(final DatabaseVendor vendor, final String entity) {
        // The entity is escaped before substitution, but the delimiter placeholders are replaced
        // first so the vendor delimiters do not get doubled.
        return parameterizeQuery(vendor.getStatementSelectAllFromEntity()
                .replace(PLACEHOLDER_ID_DELIMITER_OPEN, vendor.getIdentifierDelimStart())
                .replace(PLACEHOLDER_ID_DELIMITER_CLOSE, vendor.getIdentifierDelimEnd())
                .replace(PLACEHOLDER_ENTITY, quoteIdentifier(vendor, entity)));
    }

    /**
     * Gets a parameterized SQL statement to select all rows from a subquery, with parameters for a range of rows.
     *
     * @param vendor The database vendor.
     * @param sq     The subquery to select from.
     * @return The parameterized SQL statement.
     */
    public static String parameterizeStatementSelectAllFromSubQueryWithRange(final DatabaseVendor vendor, final String sq) {
        // The subquery is substituted verbatim, with no escaping, and becomes part of the SQL
        // text.
        return parameterizeQuery(vendor.getStatementSelectAllFromSubQueryWithRange()
                .replace(PLACEHOLDER_SUBQUERY, sq));
    }

    /**
     * Injects the range parameters for a subquery select statement into a prepared statement.
     *
     * @param vendor   The database vendor.
     * @param stmt     The prepared statement to inject parameters into.
     * @param rowLimit The maximum number of rows to return.
     * @param offset   The starting row offset.
     * @throws SQLException If a database access error occurs.
     */
    public static void injectStatementSelectAllFromSubQueryWithRange(final DatabaseVendor vendor, final PreparedStatement stmt, int rowLimit, int offset) throws SQLException {
        // Positions come from the unparameterized template, which matters because DB2 and Oracle
        // put offset before limit; the same template must have been passed to the parameterize
        // method.
        final Map<String, Integer> positionMap = getParameterPositions(vendor.getStatementSelectAllFromSubQueryWithRange());

        stmt.setObject(positionMap.get(PARAM_ROW_LIMIT), rowLimit);
        stmt.setObject(positionMap.get(PARAM_OFFSET), offset);
    }

    /**
     * Gets a parameterized SQL statement to select all rows from a subquery, with parameters for a range of rows and ordering by a key.
     *
     * @param vendor      The database vendor.
     * @param sq          The subquery to select from.
     * @param orderingKey The column to order the results by.
     * @return The parameterized SQL statement.
     */
    public static String parameterizeStatementSelectAllFromSubQueryWithRangeAndKey(final DatabaseVendor vendor, final String sq, final String orderingKey) {
        // Parameterizing happens before the key is substituted, so a key that contains text such
        // as {index} is not turned into a ? marker.
        return parameterizeQuery(vendor.getStatementSelectAllFromSubQueryWithRangeAndKey()
                .replace(PLACEHOLDER_SUBQUERY, sq))
                .replace(PLACEHOLDER_ID_DELIMITER_OPEN, vendor.getIdentifierDelimStart())
                .replace(PLACEHOLDER_ID_DELIMITER_CLOSE, vendor.getIdentifierDelimEnd())
                .replace(PLACEHOLDER_ORDERING_KEY, quoteIdentifier(vendor, orderingKey));
    }

    /**
     * Injects the range parameters for a subquery select statement with a range and key into a prepared statement.
     *
     * @param vendor   The database vendor.
     * @param stmt     The prepared statement to inject parameters into.
     * @param rowLimit The maximum number of rows to return.
     * @param offset   The starting row offset.
     * @throws SQLException If a database access error occurs.
     */
    public static void injectStatementSelectAllFromSubQueryWithRangeAndKey(final DatabaseVendor vendor, final PreparedStatement stmt, int rowLimit, int offset) throws SQLException {
        final Map<String, Integer> positionMap = getParameterPositions(vendor.getStatementSelectAllFromSubQueryWithRangeAndKey());

        stmt.setObject(positionMap.get(PARAM_ROW_LIMIT), rowLimit);
        stmt.setObject(positionMap.get(PARAM_OFFSET), offset);
    }

    /**
     * Gets a parameterized SQL statement to select specific columns from a subquery, ordered by a key.
     *
     * @param vendor      The database vendor.
     * @param sq          The subquery to select from.
     * @param columnNames The column names to select.
     * @param orderingKey The column to order the results by.
     * @return The parameterized SQL statement.
     */
    public static String parameterizeStatementSelectColumnsFromSubQuery(final DatabaseVendor vendor, final String sq, final String columnNames, final String orderingKey) {
        // Column names are inserted as given, so the caller must supply them already delimited and
        // escaped.
        return parameterizeQuery(vendor.getStatementSelectColumnsFromSubQuery()
                .replace(PLACEHOLDER_SUBQUERY, sq))
                .replace(PLACEHOLDER_ID_DELIMITER_OPEN, vendor.getIdentifierDelimStart())
                .replace(PLACEHOLDER_ID_DELIMITER_CLOSE, vendor.getIdentifierDelimEnd())
                .replace(PLACEHOLDER_COLUMN_NAMES, columnNames)
                .replace(PLACEHOLDER_ORDERING_KEY, quoteIdentifier(vendor, orderingKey));
    }

    /**
     * Gets a parameterized SQL statement to select the row count from a subquery.
     *
     * @param vendor The database vendor.
     * @param sq     The subquery to count rows from.
     * @return The parameterized SQL statement.
     */
    public static String parameterizeStatementSelectRowCountFromSubquery(final DatabaseVendor vendor, final String sq) {
        return parameterizeQuery(vendor.getStatementSelectRowCountFromSubquery()
                .replace(PLACEHOLDER_SUBQUERY, sq));
    }

    /**
     * Gets a parameterized SQL statement to update a row in an entity.
     *
     * @param vendor      The database vendor.
     * @param entity      The name of the entity to update.
     * @param valuePairs  The column-value pairs to update.
     * @param orderingKey The column used to identify the row to update.
     * @return The parameterized SQL statement.
     */
    public static String parameterizeStatementUpdateRow(final DatabaseVendor vendor, final String entity, final String valuePairs, final String orderingKey) {
        // Value pairs are inserted verbatim; any ? markers they contain come before the index
        // marker, which would shift the index's position beyond what the template reports.
        return parameterizeQuery(vendor.getStatementUpdateRow()
                .replace(PLACEHOLDER_ID_DELIMITER_OPEN, vendor.getIdentifierDelimStart())
                .replace(PLACEHOLDER_ID_DELIMITER_CLOSE, vendor.getIdentifierDelimEnd())
                .replace(PLACEHOLDER_ENTITY, quoteIdentifier(vendor, entity))
                .replace(PLACEHOLDER_COLUMN_VALUE_PAIRS, valuePairs)
                .replace(PLACEHOLDER_ORDERING_KEY, quoteIdentifier(vendor, orderingKey)));
    }

    /**
     * Injects the index parameter for an update row statement into a prepared statement.
     *
     * @param vendor The database vendor.
     * @param stmt   The prepared statement to inject parameters into.
     * @param index  The index of the row to update.
     * @throws SQLException If a database access error occurs.
     */
    public static void injectStatementUpdateRow(final DatabaseVendor vendor, final PreparedStatement stmt, int index) throws SQLException {
        // The index is placed at the marker's position in the bare template, so it assumes
        // valuePairs adds no ? markers of its own.
        final Map<String, Integer> positionMap = getParameterPositions(vendor.getStatementUpdateRow());

        stmt.setObject(positionMap.get(PARAM_INDEX), index);
    }

    /**
     * Gets a parameterized SQL statement to insert a row into an entity.
     *
     * @param vendor       The database vendor.
     * @param entity       The name of the entity to insert into.
     * @param columnNames  The column names to insert values into.
     * @param columnValues The values to insert.
     * @return The parameterized SQL statement.
     */
    public static String parameterizeStatementInsertRow(final DatabaseVendor vendor, final String entity, final String columnNames, final String columnValues) {
        // Names and values are inserted verbatim; values written as ? markers must be bound by the
        // caller.
        return parameterizeQuery(vendor.getStatementInsertRow()
                .replace(PLACEHOLDER_ID_DELIMITER_OPEN, vendor.getIdentifierDelimStart())
                .replace(PLACEHOLDER_ID_DELIMITER_CLOSE, vendor.getIdentifierDelimEnd())
                .replace(PLACEHOLDER_ENTITY, quoteIdentifier(vendor, entity))
                .replace(PLACEHOLDER_COLUMN_NAMES, columnNames)
                .replace(PLACEHOLDER_VALUES, columnValues));
    }

    /**
     * Gets a parameterized SQL statement to delete a row from an entity.
     *
     * @param vendor      The database vendor.
     * @param entity      The name of the entity to delete from.
     * @param orderingKey The column used to identify the row to delete.
     * @return The parameterized SQL statement.
     */
    public static String parameterizeStatementDeleteRow(final DatabaseVendor vendor, final String entity, final String orderingKey) {
        return parameterizeQuery(vendor.getStatementDeleteRow()
                .replace(PLACEHOLDER_ID_DELIMITER_OPEN, vendor.getIdentifierDelimStart())
                .replace(PLACEHOLDER_ID_DELIMITER_CLOSE, vendor.getIdentifierDelimEnd())
                .replace(PLACEHOLDER_ENTITY, quoteIdentifier(vendor, entity))
                .replace(PLACEHOLDER_ORDERING_KEY, quoteIdentifier(vendor, orderingKey)));
    }

    /**
     * Injects the index parameter for a delete row statement into a prepared statement.
     *
     * @param vendor The database vendor.
     * @param stmt   The prepared statement to inject parameters into.
     * @param index  The index of the row to delete.
     * @throws SQLException If a database access error occurs.
     */
    public static void injectStatementDeleteRow(final DatabaseVendor vendor, final PreparedStatement stmt, int index) throws SQLException {
        // Binds the ordering-key value that identifies the single row to delete.
        final Map<String, Integer> positionMap = getParameterPositions(vendor.getStatementDeleteRow());

        stmt.setObject(positionMap.get(PARAM_INDEX), index);
    }

    /**
     * Gets a parameterized SQL statement to shift all rows down by one.
     * This involves copying rows to a temporary table, deleting the original rows, and then re-inserting the copies.
     *
     * @param vendor       The database vendor.
     * @param copyAs       The columns to copy to the temporary table.
     * @param entity       The name of the entity to shift rows in.
     * @param orderingKey  The column used to order the rows.
     * @return The parameterized SQL statement.
     */
    public static String parameterizeStatementShiftAllRowsDown1(final DatabaseVendor vendor, final String copyAs, final String entity,  final String orderingKey) {
        // The temporary table is created from the copy-as column list, so the aliases there must
        // match the names step 3 selects.
        return parameterizeQuery(vendor.getStatementShiftAllRowsDown1()
                .replace(PLACEHOLDER_ID_DELIMITER_OPEN, vendor.getIdentifierDelimStart())
                .replace(PLACEHOLDER_ID_DELIMITER_CLOSE, vendor.getIdentifierDelimEnd())
                .replace(PLACEHOLDER_COLUMN_NAMES_COPY_AS, copyAs)
                .replace(PLACEHOLDER_ENTITY, quoteIdentifier(vendor, entity))
                .replace(PLACEHOLDER_ORDERING_KEY, quoteIdentifier(vendor, orderingKey)));
    }

    /**
     * Injects the index parameter for the first step of the shift all rows down operation into a prepared statement.
     *
     * @param vendor The database vendor.
     * @param stmt   The prepared statement to inject parameters into.
     * @param index  The index to start shifting from.
     * @throws SQLException If a database access error occurs.
     */
    public static void injectStatementShiftAllRowsDown1(final DatabaseVendor vendor, final PreparedStatement stmt, int index) throws SQLException {
        // Rows with key greater than or equal to this index are copied; step 2 must receive the
        // same index to delete the same set.
        final Map<String, Integer> positionMap = getParameterPositions(vendor.getStatementShiftAllRowsDown1());

        stmt.setObject(positionMap.get(PARAM_INDEX), index);
    }

    /**
     * Gets a parameterized SQL statement to shift all rows down by one.
     * This involves copying rows to a temporary table, deleting the original rows, and then re-inserting the copies.
     *
     * @param vendor      The database vendor.
     * @param entity      The name of the entity to shift rows in.
     * @param orderingKey The column used to order the rows.
     * @return The parameterized SQL statement.
     */
    public static String parameterizeStatementShiftAllRowsDown2(final DatabaseVendor vendor, final String entity, final String orderingKey) {
        return parameterizeQuery(vendor.getStatementShiftAllRowsDown2()
                .replace(PLACEHOLDER_ID_DELIMITER_OPEN, vendor.getIdentifierDelimStart())
                .replace(PLACEHOLDER_ID_DELIMITER_CLOSE, vendor.getIdentifierDelimEnd())
                .replace(PLACEHOLDER_ENTITY, quoteIdentifier(vendor, entity))
                .replace(PLACEHOLDER_ORDERING_KEY, quoteIdentifier(vendor, orderingKey)));
    }

    /**
     * Injects the index parameter for the second step of the shift all rows down operation into a prepared statement.
     *
     * @param vendor The database vendor.
     * @param stmt   The prepared statement to inject parameters into.
     * @param index  The index to start shifting from.
     * @throws SQLException If a database access error occurs.
     */
    public static void injectStatementShiftAllRowsDown2(final DatabaseVendor vendor, final PreparedStatement stmt, int index) throws SQLException {
        // Must equal the step 1 index, or rows would be lost or duplicated when step 3 re-inserts.
        final Map<String, Integer> positionMap = getParameterPositions(vendor.getStatementShiftAllRowsDown2());

        stmt.setObject(positionMap.get(PARAM_INDEX), index);
    }

    /**
     * Gets a parameterized SQL statement to shift all rows down by one.
     * This involves copying rows to a temporary table, deleting the original rows, and then re-inserting the copies.
     *
     * @param vendor       The database vendor.
     * @param entity       The name of the entity to shift rows in.
     * @param columnNames  The column names to use for the insert.
     * @return The parameterized SQL statement.
     */
    public static String parameterizeStatementShiftAllRowsDown3(final DatabaseVendor vendor, final String entity, final String columnNames) {
        // Column names appear on both the INSERT list and the SELECT from the temporary table, so
        // they must exist under the same names in both.
        return parameterizeQuery(vendor.getStatementShiftAllRowsDown3()
                .replace(PLACEHOLDER_ID_DELIMITER_OPEN, vendor.getIdentifierDelimStart())
                .replace(PLACEHOLDER_ID_DELIMITER_CLOSE, vendor.getIdentifierDelimEnd())
                .replace(PLACEHOLDER_ENTITY, quoteIdentifier(vendor, entity))
                .replace(PLACEHOLDER_COLUMN_NAMES, columnNames));
    }

    /**
     * Gets the parameterized SQL statement for the final step of shifting rows down.
     *
     * @param vendor The database vendor.
     * @return The parameterized SQL statement.
     */
    public static String parameterizeStatementShiftAllRowsDown4(final DatabaseVendor vendor) {
        // Drops the temporary table; skipping it makes the next step 1 on this connection fail
        // because the table still exists.
        return parameterizeQuery(vendor.getStatementShiftAllRowsDown4());
    }
}
