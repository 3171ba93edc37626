package com.talnoro.ghv.jdbc.common;

import com.talnoro.ghv.jdbc.common.parser.TableIdentifier4VendorFactory;
import com.talnoro.ghv.jdbc.common.pattern.processor.GenericPatternProcessor;
import com.talnoro.ghv.jdbc.common.pattern.processor.PatternProcessorFactory;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class SQLProcessor {
	private static final Logger logger = LoggerFactory.getLogger(SQLProcessor.class);

    /**
     * Results are in the same order as the input; the first query that fails to parse aborts the
     * whole list with SQLParseException and no partial list is returned.
     */
    public static List<ProcessedQuery> processQueries(List<String> sqls, VendorSupport vendor) throws SQLParseException {
        List<ProcessedQuery> queries = new ArrayList<ProcessedQuery>();
        for (String sql : sqls) {
            queries.add(SQLProcessor.processQuery(sql, vendor));
        }
        return queries;
    }

    public static ProcessedQuery processQuery(String sql, VendorSupport vendor) throws SQLParseException {
        return processQuery(sql, vendor, null);
    }

    /**
     * The connection may be null; it is only passed to isOracleCompatible to decide whether the
     * Oracle fallback is tried.
     */
    public static ProcessedQuery processQuery(String sql, VendorSupport vendor, Connection con) throws SQLParseException {

        // Queries containing a subquery skip all pattern matching and come back as an unparsed,
        // read-only wrapper with null tables and trailing clauses, so callers get no schema, table
        // or alias for them.
        if (TableIdentifier4VendorFactory.getTableIdentifier4Vendor(vendor).containSubquery(sql)) {
            // pass the sql as it is
            return new ProcessedQuery(sql, null, null, true);
        }

        GenericPatternProcessor processor = PatternProcessorFactory.getPatternProcessor(vendor, sql);
        String processSQL = processor.preClean(sql);

        // The matchers are tried in a fixed order and the first non-null result wins, so a query
        // matched by the common patterns never reaches the read-only, join or vendor-specific
        // patterns; reordering changes which shape a query is given.
        ProcessedQuery query = processor.getCommonSQLProcessedQuery(processSQL);
        if (query != null) {
            return query;
        }
        query = processor.getReadOnlySQLProcessedQuery(processSQL);
        if (query != null) {
            return query;
        }
        query = processor.getJoinSQLProcessedQuery(processSQL);
        if (query != null) {
            return query;
        }
        query = processor.getVendorSpecificProcessedQuery(processSQL);
        if (query != null) {
            return query;
        }

        // try to parse it as Oracle if the vendor is DB2 or Oracle compatible
        if ((con == null && vendor == VendorSupport.DB2) || vendor.isOracleCompatible(con)) {
            processor = PatternProcessorFactory.getPatternProcessor(VendorSupport.Oracle, sql);
            processSQL = processor.preClean(sql);

            query = processor.getJoinSQLProcessedQuery(processSQL);
            if (query != null) {
                return query;
            }

            query = processor.getVendorSpecificProcessedQuery(processSQL);
            if (query != null) {
                return query;
            }
        }

        // Reached only when every matcher returned null; the full SQL goes into both the log line
        // and the exception message.
        logger.log(Level.WARNING, "SQL did not match the pattern: " + sql);
        String errMsg = "Unable to open associated results as read only query parsing didn't match: \n" + sql;
        throw new SQLParseException(errMsg);
    }

    /**
     * The class containing the information for a SQL select statement, either in
     * a structured / parsed form (as should be the case with SQL with no joins)
     * or else unprocessed (in which case the original SQL String can be
     * retrieved)
     *
     * Based on its origins, the ProcessedQuery may be in a parsed, structured
     * form or acts as a wrapper around the original SQL query. It is be the
     * user's responsibility to check, via the {@link #isReadOnly()} method,
     * which of these states is held - calling methods that are not supported
     * for the current state will result in an
     * {@link UnsupportedOperationException} being thrown.
     *
     */
    public static class ProcessedQuery {
        private static final String CASE_INSENSITIVE = "(?i)";
        private static final String WS = "(?:\\s)+";

        /**
         * Matches, case-insensitively, an ORDER BY, GROUP BY or HAVING keyword followed by
         * everything after it, or a bare WITH UR. For example "WHERE A = 1 ORDER BY B" becomes
         * "WHERE A = 1 ", so only the filtering part remains.
         */
        static final Pattern TrailingClauseCleaner = Pattern.compile(CASE_INSENSITIVE + "(?:" + "(?:ORDER" + WS + "BY|GROUP" + WS
                + "BY|HAVING)" + WS + ".+|" + "WITH" + WS + "UR)");

        private final String originalSQL;
        private final String schemaName;
        private String tableName;
        private final String aliasName;
        private final String tablesClause;
        private final String trailingClause;
        private final boolean readOnly;
        private boolean selected;
        private final boolean expandColumns;
        private final Set<String> nonQualifiedColumns; // a set of nonQualifiedColumns in the query
        private Map<Integer, String> joinTableIndices; // a Map record column index and qualified column name

        private static final String EMPTY_STRING = ""; //$NON-NLS-1$
        private final boolean containSubQuery;

        /**
         * Construct a ProcessedQuery for the given input fields that has
         * been parsed
         *
         * @param originalSQL
         *            the original SQL query from which the table identifier was
         *            parsed
         * @param schemaName
         *            the schema name
         * @param tableName
         *            the table name
         * @param aliasName
         *            the alias name (may be null)
         * @param trailingClause
         *            the trailing clause (may be null)
         */
        public ProcessedQuery(String originalSQL, String schemaName, String tableName, String aliasName, String trailingClause, boolean containSubQuery) {
            // Builds a parsed (not read-only) query with column expansion off and no non-qualified
            // columns.
            this(originalSQL, schemaName, tableName, aliasName, trailingClause, false, null, containSubQuery);
        }

        /**
         * Construct a ProcessedQuery for the given input fields that has
         * been parsed
         *
         * @param originalSQL
         *            the original (unmodified) SQL query from which the table
         *            identifier was parsed; must not be {@code null}
         * @param schemaName
         *            the schema name
         * @param tableName
         *            the table name
         * @param aliasName
         *            the alias name (may be null)
         * @param trailingClause
         *            the trailing clause (may be null)
         */
        public ProcessedQuery(String originalSQL, String schemaName, String tableName, String aliasName, String trailingClause) {
            // Builds a parsed query with no subquery, column expansion off and no non-qualified
            // columns.
            this(originalSQL, schemaName, tableName, aliasName, trailingClause, false, null, false);
        }

        /**
         * Construct a ProcessedQuery for the given input fields that has not
         * been parsed
         *
         * @param originalSQL
         *            the original (unmodified) SQL query from which the table
         *            identifier was parsed; must not be {@code null}
         * @param tablesClause
         *            the tables clause
         * @param trailingClause
         *            the trailing clause (may be {@code null})
         * @param joinTableIndices
         *            the join table indices for qualified columns
         */
        public ProcessedQuery(String originalSQL, String tablesClause, String trailingClause, Map<Integer, String> joinTableIndices) {
            // Builds a read-only query that carries only join column indices; expansion is off and
            // there are no non-qualified columns.
            this(originalSQL, tablesClause, trailingClause, false, null, joinTableIndices, false);
        }

        /**
         * Construct a ProcessedQuery for the given input fields that has not
         * been parsed
         *
         * @param originalSQL
         *            the original (unmodified) SQL query from which the table
         *            identifier was parsed; must not be {@code null}
         * @param tablesClause
         *            the tables clause
         * @param trailingClause
         *            the trailing clause (may be {@code null})
         */
        public ProcessedQuery(String originalSQL, String tablesClause, String trailingClause) {
            // Builds a read-only query with no join indices and no subquery.
            this(originalSQL, tablesClause, trailingClause, false, null, null, false);
        }

        /**
         * Construct a ProcessedQuery which contains a subquery
         *
         * @param originalSQL
         *            the original (unmodified) SQL query from which the table
         *            identifier was parsed; must not be {@code null}
         * @param tablesClause
         *            the tables clause
         * @param trailingClause
         *            the trailing clause (may be {@code null})
         * @param containSubQuery
         *            containing a sub query if set to true
         */
        public ProcessedQuery(String originalSQL, String tablesClause, String trailingClause, boolean containSubQuery) {
            // This is the form processQuery returns for subquery SQL, which passes null for both
            // clauses.
            this(originalSQL, tablesClause, trailingClause, false, null, null, containSubQuery);
        }

        /**
         * Construct a ProcessedQuery that has been parsed
         *
         * @param originalSQL
         *            the original SQL query from which the table identifier was
         *            parsed
         * @param schemaName
         *            the schema name
         * @param tableName
         *            the table name
         * @param aliasName
         *            the alias name (may be null)
         * @param trailingClause
         *            the trailing clause (may be null)
         * @param expandColumns
         *            whether the query select columns will be expanded (e.g.
         *            star select statements)
         * @param nonQualifiedColumns
         *            the columns that are not qualified - used when determining
         *            whether the columns exist in all tables when processing
         *            joins (may be {@code null})
         * @param containSubQuery
         *            containing a sub query if set to true
         */
        public ProcessedQuery(String originalSQL, String schemaName, String tableName, String aliasName, String trailingClause,
                boolean expandColumns, Set<String> nonQualifiedColumns, boolean containSubQuery) {
            this.originalSQL = originalSQL;
            this.schemaName = schemaName;
            this.tableName = tableName;
            this.aliasName = aliasName;
            tablesClause = null;
            this.trailingClause = trailingClause;
            // The parsed form: schema, table and alias getters work and getTablesClause throws.
            readOnly = false;

            this.expandColumns = expandColumns;
            // Column names are stored upper-cased so later lookups ignore case; null stays null
            // rather than becoming an empty set.
            this.nonQualifiedColumns = toUpperCase(nonQualifiedColumns);
            this.containSubQuery = containSubQuery;
        }

        /**
         * Construct the ProcessedQuery for the given input fields from a
         * read only SQL that has not been parsed
         *
         * @param originalSQL
         *            the original (unmodified) SQL query from which the table
         *            identifier was parsed; must not be {@code null}
         * @param tablesClause
         *            the string defining the table(s) (eg joins etc) referenced
         *            by the query
         * @param trailingClause
         *            the trailing clause (may be {@code null})
         * @param expandColumns
         *            whether the query select columns will be expanded (e.g.
         *            star select statements)
         * @param nonQualifiedColumns
         *            the columns that are not qualified - used when determining
         *            whether the columns exist in all tables when processing
         *            joins (may be {@code null})
         * @param joinTableIndices
         *            a map of qualified column where key is column index and
         *            value is qualified column name
         * @param containSubQuery
         *            containing a sub query if set to true
         */
        public ProcessedQuery(String originalSQL, String tablesClause, String trailingClause, boolean expandColumns,
                Set<String> nonQualifiedColumns, Map<Integer, String> joinTableIndices, boolean containSubQuery) {
            this.originalSQL = originalSQL;
            schemaName = null;
            tableName = null;
            aliasName = null;
            this.tablesClause = tablesClause;
            this.trailingClause = trailingClause;
            // The read-only form: schema, table and alias stay null, their getters throw, and only
            // getTablesClause is allowed.
            readOnly = true;
            this.expandColumns = expandColumns;
            this.nonQualifiedColumns = toUpperCase(nonQualifiedColumns);
            this.joinTableIndices = joinTableIndices;
            this.containSubQuery = containSubQuery;
        }

        /**
         * @return the schema name; not {@code null}
         */
        public String getSchema() {
            if (!isReadOnly()) {
                return schemaName;
            }
            throw new UnsupportedOperationException("Attempted to access the schema name for a read-only query"); //$NON-NLS-1$
        }

        /**
         * @return the table name; not {@code null}
         */
        public String getTable() {
            if (!isReadOnly()) {
                return tableName;
            }
            throw new UnsupportedOperationException("Attempted to access the table name for a read-only query"); //$NON-NLS-1$
        }

        /**
         * @return the alias name, or {@code null}
         */
        public String getAlias() {
            if (!isReadOnly()) {
                return aliasName;
            }
            throw new UnsupportedOperationException("Attempted to access the alias name for a read-only query"); //$NON-NLS-1$
        }

        /**
         * @return the tables clause; not {@code null}
         */
        public String getTablesClause() {
            if (isReadOnly()) {
                return tablesClause;
            }
            // Unlike the other getters, this one throws when the query is not read-only, even
            // though the message says read-only.
            throw new UnsupportedOperationException("Attempted to access the tables clause for a read-only query");
        }

        /**
         * @return the trailing clause; may be {@code null}
         */
        public String getTrailingClause() {
            return trailingClause;
        }

        /**
         * @return the trailing clause minus any ORDER BY, GROUP BY, HAVING and
         *         WITH UR clauses (may be {@code null})
         */
        public String getFilteredTrailingClause() {
            StringBuilder sb = new StringBuilder();
            String trailingClause = getTrailingClause();
            if (trailingClause != null) {
                trailingClause = TrailingClauseCleaner.matcher(trailingClause).replaceAll(EMPTY_STRING);
                if (trailingClause.length() > 0) {
                    if (aliasName != null) {
                        sb.append(" ").append(aliasName);
                    }
                    sb.append(" ").append(trailingClause);
                }
            }
            return trailingClause;
        }

        /**
         * @return {@code true} if this query is read only
         */
        public boolean isReadOnly() {
            return readOnly;
        }

        /**
         * @return the original SQL String that was parsed to create this
         *         ProcessedQuery
         */
        public String getOriginalSQL() {
            return originalSQL;
        }

        /**
         * @return whether this query is marked as selected (i.e. in some UI or
         *         other context where this information is required)
         */
        public boolean isSelected() {
            return selected;
        }

        /**
         * Set whether this query is marked as "selected" (i.e. in some UI or
         * other context where this information is required)
         *
         * @param selected
         *            whether to mark the query as selected
         */
        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        /**
         * @return whether this query's select columns should be expanded (e.g.
         *         if it is a select *). If {@code true} then columns in
         *         expandable result sets with the same name will be qualified
         *         by the source table name
         */
        public boolean isExpandColumns() {
            return expandColumns;
        }

        /**
         * @return whether this query's select containing sub query or not
         */
        public boolean isContainingSubQuery() {
            return containSubQuery;
        }

        /**
         * @return the column names (not Java identifiers) of this query (may be
         *         {@code null})
         */
        public Set<String> getNonQualifiedColumns() {
            return nonQualifiedColumns;
        }

        /**
         * Remove any data in the table that was imported matching the
         * information in this table reference
         *
         * @param conn
         *            the connection to the database used to "clean" the
         *            imported data
         * @param schemaName
         *            the schema to "clean" the table
         * @throws SQLException
         *             if the cleaning deletion fails for any reason
         */
        public void deleteMatchingData(Connection conn, String schemaName) throws SQLException {
            // Only parsed queries name a single table, so only they can be turned into a DELETE.
            if (!isReadOnly()) {
                String deleteFrom = "DELETE FROM "; //$NON-NLS-1$
                Statement stmt = null;
                VendorSupport vendor = VendorSupport.getVendorSupport(conn);
                try {
                    StringBuilder sb = new StringBuilder();
                    // The table name is quoted for the connection's vendor, but the schema and
                    // alias are added exactly as given.
                    sb.append(deleteFrom).append(schemaName).append(".").append(vendor.quoteIfNeeded(getTable())); //$NON-NLS-1$
                    String alias = getAlias();
                    if (alias != null) {
                        sb.append(" ").append(alias);
                    }
                    sb.append(" "); //$NON-NLS-1$
                    // Ordering and grouping clauses are removed so the remaining WHERE-style text
                    // can follow the DELETE target; with no trailing clause the statement deletes
                    // every row in the table.
                    String filteredTrailingClause = getFilteredTrailingClause();
                    sb.append(filteredTrailingClause == null ? EMPTY_STRING : filteredTrailingClause);
                    String deleteSQL = sb.toString();
                    logger.log(Level.DEBUG, "About to delete rows: " + deleteSQL); //$NON-NLS-1$
                    stmt = conn.createStatement();
                    stmt.execute(deleteSQL);
                } finally {
                    if (stmt != null) {
                        stmt.close();
                    }
                }
            } else {
                throw new UnsupportedOperationException("Attempted to delete the data for a read-only query"); //$NON-NLS-1$
            }
        }

        /**
         * Only the table name can be replaced after construction; the other identity fields are
         * final.
         */
        public void setTable(String tableName) {
            this.tableName = tableName;
        }
        
        private Set<String> toUpperCase(Set<String> strings) {
			if (strings != null) {
				Set<String> set = new HashSet<String>();
				for (String s : strings) {
					set.add(s.toUpperCase());
				}
				return set;
			}
			return null;
		}
        
        public Map<Integer, String> getJoinTableIndices() {
        	return joinTableIndices;
        }
    }

    public static class SQLParseException extends Exception {

        private static final long serialVersionUID = -1414581587688405710L;

        public SQLParseException(String message) {
            super(message);
        }
    }
}
