package com.hcl.products.onetest.datasets.db;

import com.hcl.products.onetest.datasets.DataSetException;
import com.hcl.products.onetest.datasets.DataSetRow;
import com.hcl.products.onetest.datasets.model.databases.ColumnDescriptor;
import com.hcl.products.onetest.datasets.model.databases.DatabaseConnection;
import com.hcl.products.onetest.datasets.model.databases.DatabaseEntityType;
import com.hcl.products.onetest.datasets.model.databases.constraints.ConstraintDescriptor;
import com.hcl.products.onetest.datasets.model.databases.constraints.ForeignKeyDetails;
import com.hcl.products.onetest.datasets.model.databases.constraints.PrimaryKeyDetails;
import com.hcl.products.onetest.datasets.model.databases.vendor.DatabaseQueryUtil;
import com.hcl.products.onetest.datasets.model.databases.vendor.DatabaseVendor;
import com.hcl.products.onetest.datasets.model.errors.databases.DatabaseConnectionError;
import com.hcl.products.onetest.datasets.model.errors.databases.DatabaseQueryParsingError;
import com.hcl.products.onetest.datasets.util.DatasetsLogger;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;
import com.zaxxer.hikari.pool.HikariPool;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.JDBCType;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Utility class for database data set operations.
 */
public class DataSetDatabaseUtil {
	/**
	 * Queries matching any of these are rejected before a table name is extracted, because the
	 * first FROM target would not name the single source table. Without DOTALL, "." does not match
	 * line breaks, so the last alternative only catches a nested SELECT on the same line.
	 */
	private static final Pattern COMPLEXITY_PATTERNS = Pattern.compile(
		    "(\\bJOIN\\b)|(\\bUNION\\b)|(\\bINTERSECT\\b)|(\\bEXCEPT\\b)|(\\bMINUS\\b)"
		    + "|(\\bFROM\\s*\\()|(\\bSELECT\\b.*\\bFROM\\b.*\\bSELECT\\b)", Pattern.CASE_INSENSITIVE);
		    
	/**
	 * Captures the first token after FROM: a double-quoted name, which may contain spaces, or
	 * everything up to the next whitespace. "FROM s.t" yields "s.t", and "FROM t;" yields "t;".
	 */
	private static final Pattern SIMPLE_SELECT_PATTERN = Pattern.compile("\\bFROM\\s+(\"[^\"]+\"|\\S+)", 
		    Pattern.CASE_INSENSITIVE);
	
	/**
	 * A constructor that always throws, since this is a utility class that must not be instantiated.
	 */
	DataSetDatabaseUtil() {
	    throw new IllegalStateException("Tried to instantiate utility class.");
	}
	
	public static HikariDataSource buildDataSource(DatabaseConnection dbConn, DatabaseVendor vendor) {
		// Configure connection pool settings
		HikariConfig hikariConfig = new HikariConfig();
		if (dbConn.getUrl().startsWith("jdbc:")) {
			hikariConfig.setJdbcUrl(dbConn.getUrl());
		} else {
			hikariConfig.setJdbcUrl("jdbc:" + vendor.getSubprotocol() + ":" + dbConn.getUrl());
		}
        hikariConfig.setUsername(dbConn.getUsername());
        hikariConfig.setPassword(dbConn.getPassword());
        hikariConfig.addDataSourceProperty("cachePrepStmts", "true");
        hikariConfig.addDataSourceProperty("prepStmtCacheSize", "250");
        hikariConfig.addDataSourceProperty("prepStmtCacheSqlLimit", "2048");
        hikariConfig.setMinimumIdle(1);
        // A null or empty schema leaves the driver's default schema in place.
        if (dbConn.getSchema() != null && !dbConn.getSchema().isEmpty()) {
        	hikariConfig.setSchema(dbConn.getSchema());
        }

        // Creating a HikariDataSource starts the pool right away, so an unreachable database fails
        // here and is reported with the connection id.
        try {
	        return new HikariDataSource(hikariConfig);
        } catch (HikariPool.PoolInitializationException e) {
        	throw new DatabaseConnectionError(dbConn.getId(), e, DatasetsLogger.getLogger());
        }
	}
	
	/**
	 * Attempts to make a connection using the given {@link Connection} and raises an error if connection fails.
	 * @param conn A {@link Connection} to use
	 * @throws SQLException 
	 */
	public static void testConnection(Connection conn) throws SQLException {
		// Listing tables forces a round trip to the database. Only the success of the call
		// matters, so the result is closed unread.
		ResultSet entityResults = conn.getMetaData().getTables(null, conn.getSchema(), "%", null);
		if(entityResults != null) {
			entityResults.close();
		}
	}
	
	/**
	 * Gets the names of all the entities found in a database and returns them as a {@link List}.
	 * 
	 * @param conn A connection to the database
	 * @param vendor The vendor the database
	 * @param entityTypeFilter Specifies the entity types to search for
	 * @return The names of the tables and views in the database
	 * @throws SQLException 
	 */
	public static List<String> getEntityNames(Connection conn, DatabaseVendor vendor, EntityType... entityTypeFilter) throws SQLException {
		// Get all types of entities in the database
		Set<String> typeList = new HashSet<>();
		try (
			ResultSet typeResults = conn.getMetaData().getTableTypes();
		) {
			while(typeResults.next()) {
				typeList.add(typeResults.getString(1));
			}
		}
		
		// Filter only supported types of entities
		List<String> typesToSearch = typeList.stream().filter(dbType -> Arrays.stream(entityTypeFilter)
				.map(EntityType::getType).collect(Collectors.toList()).stream().anyMatch(dbType::contains))
				.collect(Collectors.toList());
		
		// Find all entities that match the supported types
		List<String> entityList = new ArrayList<>();
		try (
			ResultSet entityResults = conn.getMetaData().getTables(null, conn.getSchema(), "%",
					typesToSearch.toArray(new String[0]));
		) {
			while(entityResults.next()) {
				// Column 3 of getTables is TABLE_NAME. The lookup is limited to the connection's
				// current schema.
				entityList.add(entityResults.getString(3));
			}
		}

		return entityList;
	}
	
	/**
	 * Gets the names of all of the columns in a database table or view entity and returns them as a {@link List}.
	 * 
	 * @param conn A connection to the database
	 * @param databaseSource The {@link DatabaseSource} to configure for
	 * @return The names of the columns of the table or view and returns them as a {@link List}
	 * @throws SQLException 
	 */
	public static List<String> getColumnNames(Connection conn, DatabaseSource databaseSource) throws SQLException {
		List<String> columnNames = new ArrayList<>();
		// Execute a table/view select all query to read the metadata of the entity
		try (PreparedStatement stmt = conn.prepareStatement(DatabaseQueryUtil.parameterizeStatementSelectAllFromSubQueryWithRange(
				databaseSource.getVendor(), databaseSource.getDataSelector().getSelectorQuery(databaseSource.getVendor())))) {
			// Only one row at offset 0 is requested, because just the result metadata is used.
			// Column names are read even when the entity is empty.
			DatabaseQueryUtil.injectStatementSelectAllFromSubQueryWithRange(databaseSource.getVendor(), stmt, 1, 0);

			ResultSet results = stmt.executeQuery();
			ResultSetMetaData rsmd = results.getMetaData();
			for (int i = 1; i <= rsmd.getColumnCount(); i++) {
				columnNames.add(rsmd.getColumnName(i));
			}
		}
		return columnNames;
	}
	
	/**
	 * Gets the names and types of all of the columns in a database table or view entity and returns them in a {@link List} of 
	 * {@link ColumnDescriptor} objects.
	 * 
	 * @param conn A connection to the database
	 * @param databaseSource The {@link DatabaseSource} to configure for
	 * @return The names and types of the columns of the table or view and returns them as a {@link List} of {@link ColumnDescriptor} objects
	 * @throws SQLException
	 */
	public static List<ColumnDescriptor> getHeaders(Connection conn, DatabaseSource databaseSource) throws SQLException {
		List<ColumnDescriptor> headers = new ArrayList<>();
		// Execute a table/view select all query to read the metadata of the entity
		try (PreparedStatement stmt = conn.prepareStatement(DatabaseQueryUtil.parameterizeStatementSelectAllFromSubQueryWithRange(
				databaseSource.getVendor(), databaseSource.getDataSelector().getSelectorQuery(databaseSource.getVendor())))) {
			DatabaseQueryUtil.injectStatementSelectAllFromSubQueryWithRange(databaseSource.getVendor(), stmt, 1, 0);

			ResultSet results = stmt.executeQuery();
			ResultSetMetaData rsmd = results.getMetaData();
			for (int i = 1; i <= rsmd.getColumnCount(); i++) {
				// JDBCType.valueOf throws IllegalArgumentException for a type code it does not
				// know, which fails the whole call.
				headers.add(new ColumnDescriptor(rsmd.getColumnName(i), rsmd.getColumnTypeName(i),
						JDBCType.valueOf(rsmd.getColumnType(i)).getName()));
			}
		}
		return headers;
	}
	
	/**
	 * Tests to ensure that a name actually exists in the database.
	 * 
	 * @param conn A connection to the database
	 * @param databaseSource The {@link DatabaseSource} to configure for
	 * @throws DataSetException if the specified table/view could not be found in the database
	 * @throws SQLException 
	 */
	static void validateEntityName(Connection conn, DatabaseSource databaseSource) throws DataSetException, SQLException {
		// Read all entity names from the database
		if (DataSetDatabaseUtil.getEntityNames(conn, databaseSource.getVendor(), EntityType.TABLE, EntityType.VIEW)
				.stream().noneMatch(databaseSource.getDataSelector().getEntityName()::equalsIgnoreCase)) {
			// Names are compared ignoring case, so "orders" is accepted when the database reports
			// "ORDERS".
			DatasetsLogger.getLogger().error("Could not find database entity: {}",
					databaseSource.getDataSelector().getEntityName());
			throw new DataSetException("Invalid entity name",
					"The specified entity could not be found in the database");
		}
	}
	
	/**
	 * Initialize the internal metadata of the data set by reading the column names from the database.
	 * 
	 * @param conn A connection to the database
	 * @param databaseSource The {@link DatabaseSource} to configure for
	 * @return The metadata holding all column names and the selected column names
	 * @throws DataSetException
	 * @throws SQLException
	 */
	static DatabaseInternalMetadata initDatabaseMetadata(Connection conn, DatabaseSource databaseSource) throws DataSetException, SQLException {
		List<String> allColumnNames = DataSetDatabaseUtil.getColumnNames(conn, databaseSource);
	
		// Validate selected columns	
		List<String> selectedColumnNames = new ArrayList<>(databaseSource.getDataSelector().getColumnNames());

		// An empty selection means all columns, in the order the database reports them.
		if (selectedColumnNames.isEmpty()) {
			// If no columns are provided, use all columns
			selectedColumnNames.addAll(allColumnNames);
		} else {
			for (String providedColumnName: selectedColumnNames) {
				// Verify the column was found
				if (allColumnNames.stream().noneMatch(providedColumnName::equalsIgnoreCase)) {
					DatasetsLogger.getLogger().error("Could not find provided column: {}", providedColumnName);
					throw new DataSetException("Invalid column name",
							"Column " + providedColumnName + " could not be found in the database");
				}
			}
		}
		
		// The primary key is optional here and is checked only when one is set.
		if (databaseSource.getDataSelector().getPrimaryKey() != null) {
			// Verify the primary key is valid
			if (allColumnNames.stream().noneMatch(databaseSource.getDataSelector().getPrimaryKey()::equalsIgnoreCase)) {
				DatasetsLogger.getLogger().error("Could not find provided primary key: {}",
						databaseSource.getDataSelector().getPrimaryKey());
				throw new DataSetException("Invalid primary key",
						"Primary key " + databaseSource.getDataSelector().getPrimaryKey()
								+ " could not be found in the table/view");
			}
		}
		
		// Return the metadata
		return new DatabaseInternalMetadata(allColumnNames, selectedColumnNames);
	}
	
	/**
	 * Looks up the primary key of a row by number.
	 * 
	 * @param conn A connection to the database
	 * @param databaseSource The {@link DatabaseSource} to configure for
	 * @param rowNum The 1-based row number, or -1 to get the key after the last row
	 * @return The key of the row if found, otherwise the last key plus one
	 * @throws SQLException
	 */
	static PrimaryKeyValue lookupKeyByRowNumber(Connection conn, DatabaseSource databaseSource, int rowNum) throws SQLException {
		// The result set is scrollable so absolute() and last() can jump to a row. Keys are read
		// with getInt, so they are handled as integers.
		try (PreparedStatement stmt = conn.prepareStatement(DatabaseQueryUtil.parameterizeStatementSelectColumnsFromSubQuery(
				databaseSource.getVendor(), databaseSource.getDataSelector().getSelectorQuery(databaseSource.getVendor()),
				databaseSource.getDataSelector().getPrimaryKey(), databaseSource.getDataSelector().getPrimaryKey()),
				ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY)) {

			ResultSet results = stmt.executeQuery();
			// A row number of -1 or past the end falls back to the last key plus one. Example:
			// keys 1, 2 and 5 with rowNum 4 give (false, 6). An empty result gives (false, 1).
			if (rowNum != -1 && results.absolute(rowNum)) {
				return new PrimaryKeyValue(true, results.getInt(1));
			} else {
				// Fall back to the key after the last row
				int lastKey = results.last() ? results.getInt(1) : 0;
				return new PrimaryKeyValue(false, lastKey + 1);
			}
		}
	}

	/**
	 * Takes the names of the columns as a String and returns them in comma-seperated format.
	 * 
	 * @param databaseMetadata The {@link DatabaseInternalMetadata} containing the names of the columns in the database
	 * @return The String with comma-seperated column names
	 */
	static String columnNamesCommaSeparated(DatabaseInternalMetadata databaseMetadata) {
		// Create a list of column names, separated by commas
		StringBuilder colNames = new StringBuilder();
		int columnIterator = 0;
		for (String columnName : databaseMetadata.getAllColumnNames()) {
			// Names are wrapped in double quotes, e.g. [id, name] gives "id", "name".
			colNames.append("\"").append(columnName).append("\"");
			columnIterator++;
			// Add commas where necessary
			if (columnIterator < databaseMetadata.getAllColumnNames().size()) {
				colNames.append(", ");
			}
		}
		return colNames.toString();
	}
	
	/**
	 * Gets a range of {@link DataSetRowDatabase} by line number, which includes both the start and the end.
	 * @param conn A connection to the database
	 * @param databaseSource The {@link DatabaseSource} to configure for
	 * @param databaseMetadata The {@link DatabaseInternalMetadata} containing meta-data for the database
	 * @param start The first row (1-based index) to read
	 * @param end The last row (1-based index) to read
	 * @param hdrFilterList A {@link List} of Strings specifying the columns to fetch
	 * @throws SQLException 
	 */
	static List<DataSetRow> getRows(Connection conn, DatabaseSource databaseSource,
			DatabaseInternalMetadata databaseMetadata, int start, int end, List<String> hdrFilterList) throws SQLException {
		List<DataSetRow> dsrows = new ArrayList<>();

		// The range includes both ends: start 3 and end 7 give a count of 5 and an offset of 2.
		int count = (end - start) + 1;
		int offset = start - 1;
		// Get a range of selected rows from the database
		try (PreparedStatement stmt = conn.prepareStatement(
				databaseSource.getDataSelector().getPrimaryKey() != null ? 
						DatabaseQueryUtil.parameterizeStatementSelectAllFromSubQueryWithRangeAndKey(
						databaseSource.getVendor(), databaseSource.getDataSelector().getSelectorQuery(databaseSource.getVendor()),
						databaseSource.getDataSelector().getPrimaryKey())
						:
						DatabaseQueryUtil.parameterizeStatementSelectAllFromSubQueryWithRange(
						databaseSource.getVendor(), databaseSource.getDataSelector().getSelectorQuery(databaseSource.getVendor())))) {
			// Each inject call must pair with the parameterize call of the same variant chosen
			// above.
			if (databaseSource.getDataSelector().getPrimaryKey() != null) {
				DatabaseQueryUtil.injectStatementSelectAllFromSubQueryWithRangeAndKey(databaseSource.getVendor(), stmt, count, offset);
			} else {
				DatabaseQueryUtil.injectStatementSelectAllFromSubQueryWithRange(databaseSource.getVendor(), stmt, count, offset);
			}

			ResultSet results = stmt.executeQuery();
			// Row numbers are counted from start in result order, not read from the database.
			int rowNum = start;
			while (results.next()) {
				Map<String, String> columnsToValues = new LinkedHashMap<>();

				for (String columnName : databaseMetadata.getSelectedColumnNames()) {

					// A null or empty filter keeps all selected columns. Otherwise names must
					// match exactly, including case.
					if (hdrFilterList == null || hdrFilterList.isEmpty() || hdrFilterList.contains(columnName)) {
						columnsToValues.put(columnName, results.getString(columnName));
					}
				}
	
				dsrows.add(new DataSetRowDatabase(rowNum, columnsToValues));
				rowNum++;
			}
		}
		return dsrows;
	}
	
	public static long getTotalRows(Connection conn, DatabaseSource databaseSource) throws SQLException {
		try (PreparedStatement stmt = conn.prepareStatement(
				DatabaseQueryUtil.parameterizeStatementSelectRowCountFromSubquery(
						databaseSource.getVendor(), databaseSource.getDataSelector().getSelectorQuery(databaseSource.getVendor())))) {
			
			ResultSet results = stmt.executeQuery();
			results.next();
			return results.getLong(1);
		}
	}
	
	/**
	 * Adds an empty row at the specified position.
	 * 
	 * TODO: Fix parameterization
	 * @param conn A connection to the database
	 * @param databaseSource The {@link DatabaseSource} to configure for
	 * @param databaseMetadata The {@link DatabaseInternalMetadata} containing meta-data for the database
	 * @param index The index at which an empty row should be added
	 * @throws SQLException
	 */
	static void shiftDown(Connection conn, DatabaseSource databaseSource,
			DatabaseInternalMetadata databaseMetadata, int index) throws SQLException {
		// Auto-commit is turned off so the copy, delete, re-insert and drop run as one
		// transaction; the catch rolls back and turns auto-commit back on before rethrowing.
		// Example: keys 1 to 5 and index 3 give rows 3, 4 and 5 stored again as 4, 5 and 6,
		// leaving key 3 free for the new row.
		conn.setAutoCommit(false);
		try {
			// Create a list of column names, separated by commas
			StringBuilder cols = new StringBuilder();
			int columnIterator = 0;
			for (String columnName : databaseMetadata.getAllColumnNames()) {
				if (columnName.equalsIgnoreCase(databaseSource.getDataSelector().getPrimaryKey())) {

					// The key column is selected as key plus one under its own name, so the copied
					// rows keep the entity's column names and can be inserted back with the same
					// column list, e.g. "id" + 1 AS "id".
					cols.append("\"").append(columnName).append("\" + 1 AS \"").append(columnName).append("\"");
				} else {
					cols.append("\"").append(columnName).append("\"");
				}
				
				columnIterator++;
				// Add commas where necessary
				if (columnIterator < databaseMetadata.getAllColumnNames().size()) {
					cols.append(", ");
				}
			}
	
			// Copy the rows from the index on into a temporary table, each key raised by 1
			try (PreparedStatement stmt1 = conn.prepareStatement(
					DatabaseQueryUtil.parameterizeStatementShiftAllRowsDown1(databaseSource.getVendor(), cols.toString(), 
							databaseSource.getDataSelector().getEntityName(), databaseSource.getDataSelector().getPrimaryKey()))) {
				DatabaseQueryUtil.injectStatementShiftAllRowsDown1(databaseSource.getVendor(), stmt1, index);
				stmt1.execute();
			}
			// Delete those rows from the entity, which frees the key at the index
			try (PreparedStatement stmt2 = conn.prepareStatement(
					DatabaseQueryUtil.parameterizeStatementShiftAllRowsDown2(databaseSource.getVendor(), 
							databaseSource.getDataSelector().getEntityName(), databaseSource.getDataSelector().getPrimaryKey()))) {
				DatabaseQueryUtil.injectStatementShiftAllRowsDown2(databaseSource.getVendor(), stmt2, index);
				stmt2.execute();
				// Re-insert the copied rows under their raised keys, then drop the temporary table
				try (PreparedStatement stmt3 = conn.prepareStatement(
						DatabaseQueryUtil.parameterizeStatementShiftAllRowsDown3(databaseSource.getVendor(), 
								databaseSource.getDataSelector().getEntityName(), columnNamesCommaSeparated(databaseMetadata)))) {
					stmt3.execute();
					try (PreparedStatement stmt4 = conn.prepareStatement(DatabaseQueryUtil.parameterizeStatementShiftAllRowsDown4(databaseSource.getVendor()))) {
						stmt4.execute();
						conn.commit();
						conn.setAutoCommit(true);
					}
				}
			}
		} catch (SQLException e) {
			conn.rollback();
			conn.setAutoCommit(true);
			throw e;
		}
	}
	

	/**
	 * Updates an existing row in the database.
	 * 
	 * @param databaseMetadata The {@link DatabaseInternalMetadata} containing meta-data for the database
	 * @param key {@link PrimaryKeyValue} The primary key of the row to be updated
	 * @param values A {@link List} of Strings containing values to put in the new row
	 * @throws SQLException
	 */
	static void updateRow(Connection conn, DatabaseSource databaseSource, DatabaseInternalMetadata databaseMetadata, PrimaryKeyValue key, List<String> values) throws SQLException, DataSetException {
		// Create a list of column names and value placeholders, separated by commas
		StringBuilder colVals = new StringBuilder();
		int valueIterator = 0;
		// Values match the selected columns by position, and the key is bound last for the key
		// condition. Example: selected [a, b] gives "a" = ?, "b" = ? with values at parameters 1
		// and 2 and the key at 3.
		for (String columnName : databaseMetadata.getSelectedColumnNames()) {
			colVals.append("\"").append(columnName).append("\"").append(" = ?");
			valueIterator++;
			// Add commas where necessary
			if (valueIterator < values.size()) {
				colVals.append(", ");
			}
		}

		// Update row that matches the primary key
		try (PreparedStatement stmt = conn.prepareStatement(
				DatabaseQueryUtil.parameterizeStatementUpdateRow(databaseSource.getVendor(), 
						databaseSource.getDataSelector().getEntityName(), colVals.toString(), databaseSource.getDataSelector().getPrimaryKey()))) {
			for (int i = 0; i < valueIterator; i++) {
				stmt.setString(i + 1, values.get(i));
			}
			stmt.setObject(valueIterator + 1, key.getValue());
			int rowCount = stmt.executeUpdate();
			// Zero rows changed (no row with this key) and several rows changed both count as
			// failure.
			if(rowCount != 1) {
				throw new DataSetException("Row edit failed", "Failed to modify an existing row");
			}
		}
	}
	
	/**
	 * Inserts a new row into the database.
	 * 
	 * @param databaseMetadata The {@link DatabaseInternalMetadata} containing meta-data for the database
	 * @param key {@link PrimaryKeyValue} The primary key of the row to be inserted
	 * @param values A {@link List} of Strings containing values to put in the new row
	 * @throws SQLException
	 */
	static void insertRow(Connection conn, DatabaseSource databaseSource, DatabaseInternalMetadata databaseMetadata, PrimaryKeyValue key, List<String> values) throws SQLException, DataSetException {
		// Create a list of column names and values, separated by commas
		StringBuilder colNames = new StringBuilder();
		StringBuilder colValues = new StringBuilder();
		List<String> boundValues = new ArrayList<>();
		int columnIterator = 0;
		int valueIterator = 0;
		// Every column of the entity is listed. The key column gets the key value, selected
		// columns get placeholders, and all others get NULL. Values are taken in the order the
		// columns appear in getAllColumnNames. Example: all [id, a, b, c], selected [a, c], key 7,
		// values [x, y] give '7', ?, NULL, ? with x and y bound.
		for (String columnName : databaseMetadata.getAllColumnNames()) {
			colNames.append("\"").append(columnName).append("\"");
			if (columnName.equalsIgnoreCase(databaseSource.getDataSelector().getPrimaryKey())) {
				// The primary key column always gets the key value
				colValues.append("'").append(key.getValue()).append("'");
				// Skip the provided value if the key column is among the selected columns
				if (databaseMetadata.getSelectedColumnNames().stream().anyMatch(columnName::equalsIgnoreCase)) {
					valueIterator++;
				}
			} else if (databaseMetadata.getSelectedColumnNames().stream().anyMatch(columnName::equalsIgnoreCase)) {
				colValues.append("?");
				boundValues.add(values.get(valueIterator));
				valueIterator++;
			} else {
				colValues.append("NULL");
			}
			
			columnIterator++;
			// Add commas where necessary
			if (columnIterator < databaseMetadata.getAllColumnNames().size()) {
				colNames.append(", ");
				colValues.append(", ");
			}
		}

		// Create a new row with the given values
		try (PreparedStatement stmt = conn.prepareStatement(
				DatabaseQueryUtil.parameterizeStatementInsertRow(databaseSource.getVendor(), 
						databaseSource.getDataSelector().getEntityName(), colNames.toString(), colValues.toString()))) {
			for (int i = 0; i < boundValues.size(); i++) {
				stmt.setString(i + 1, boundValues.get(i));
			}
			int rowCount = stmt.executeUpdate();
			if(rowCount != 1) {
				throw new DataSetException("Failed to insert row", "Failed to insert row: unexpected number of rows modified");
			}
		}
	}
	
	/**
	 * Deletes the row matching the given primary key, removing it from the data set.
	 * 
	 * @param key {@link PrimaryKeyValue} The primary key of the row to be deleted
	 * @throws SQLException
	 */
	static void deleteRow(Connection conn, DatabaseSource databaseSource, PrimaryKeyValue key) throws SQLException {
		// Delete the row that matches the primary key
		try (PreparedStatement stmt = conn.prepareStatement(
				DatabaseQueryUtil.parameterizeStatementDeleteRow(databaseSource.getVendor(), 
						databaseSource.getDataSelector().getEntityName(), databaseSource.getDataSelector().getPrimaryKey()))) {
			DatabaseQueryUtil.injectStatementDeleteRow(databaseSource.getVendor(), stmt, key.getValue());
			int rowCount = stmt.executeUpdate();
			// A count other than one only logs a warning, so deleting a missing key does not fail.
			if(rowCount != 1) {
				DatasetsLogger.getLogger().warn("Failed to delete row: unexpected number of rows modified");
			}
		}
	}
	
	/**
	 * Parse a query for the name of the table used in that query.
	 * 
	 * @param query The query to parse
	 * @return The name of the table
	 * @throws DatabaseQueryParsingError Thrown if the table name cannot be determined
	 */
	public static String parseSourceTable(String query) throws DatabaseQueryParsingError {
		// The complexity check must come first. Otherwise a join would return only its first
		// table.
		Matcher complexityMatcher = COMPLEXITY_PATTERNS.matcher(query);
		if (complexityMatcher.find()) {
			throw new DatabaseQueryParsingError("Database query is too complex for simple parsing");
		}
		Matcher matcher = SIMPLE_SELECT_PATTERN.matcher(query);
		if (matcher.find()) {
			String tableName = matcher.group(1);
            // Quotes are stripped only when both ends have one, e.g. "My Table" in double quotes
            // becomes My Table.
            if (tableName.startsWith("\"") && tableName.endsWith("\"")) {
                tableName = tableName.substring(1, tableName.length() - 1);
            }
            return tableName;
		}
		throw new DatabaseQueryParsingError("Database query did not match expected format");
	}

	public static DatabaseEntityType getEntityType(Connection conn, DatabaseSource databaseSource) throws SQLException {
		// The entity name is passed as a getTables pattern, so "_" and "%" in it act as wildcards,
		// and only the first row returned is looked at.
		try (ResultSet resultSet = conn.getMetaData().getTables(null,
				databaseSource.getDatabaseConnection().getSchema(),
				databaseSource.getDataSelector().getEntityName(), null)) {
			if (resultSet.next()) {
				String dbType = resultSet.getString("TABLE_TYPE");
				// Types are matched as lower-case substrings, so "SYSTEM TABLE" maps to TABLE and
				// "MATERIALIZED VIEW" to VIEW. No row, or any other type, gives UNKNOWN.
				if (dbType.toLowerCase().contains("table")) {
					return DatabaseEntityType.TABLE;
				} else if (dbType.toLowerCase().contains("view")) {
					return DatabaseEntityType.VIEW;
				}
			}
		}
		return DatabaseEntityType.UNKNOWN;
	}
	
	public static List<ConstraintDescriptor> getConstraints(Connection conn, DatabaseSource databaseSource) throws SQLException {
		// Primary keys come first, then foreign keys. The order within each group follows HashMap
		// iteration and is not stable.
		return Stream.concat(
				getPrimaryKeys(conn.getMetaData(), databaseSource).entrySet().stream(),
				getForeignKeys(conn.getMetaData(), databaseSource).entrySet().stream())
				.map(entry -> new ConstraintDescriptor(entry.getKey(), entry.getValue()))
				.collect(Collectors.toList());
	}

	private static Map<String, PrimaryKeyDetails> getPrimaryKeys(DatabaseMetaData dbmd, DatabaseSource databaseSource) throws SQLException {
		Map<String, PrimaryKeyDetails> pkMap = new HashMap<>();
		try (ResultSet pkResultSet = dbmd.getPrimaryKeys(null, databaseSource.getDatabaseConnection().getSchema(), databaseSource.getDataSelector().getEntityName())) {
			// All columns of a composite key share one PK_NAME and are gathered under it in result
			// order, which JDBC defines as COLUMN_NAME order. A null PK_NAME is a valid HashMap
			// key.
			while (pkResultSet.next()) {
				String pkName = pkResultSet.getString("PK_NAME");
				String columnName = pkResultSet.getString("COLUMN_NAME");
				PrimaryKeyDetails pkDetails = pkMap.get(pkName);

				if (pkDetails == null) {
					// singletonList is immutable, so each extra column rebuilds the details from a
					// mutable copy.
					pkDetails = new PrimaryKeyDetails(Collections.singletonList(columnName));
				} else {
					List<String> updatedColumnNames = new ArrayList<>(pkDetails.getColumnNames());
					updatedColumnNames.add(columnName);
					pkDetails = new PrimaryKeyDetails(updatedColumnNames);
				}

				pkMap.put(pkName, pkDetails);
			}
		}
		return pkMap;
	}

	private static Map<String, ForeignKeyDetails> getForeignKeys(DatabaseMetaData dbmd, DatabaseSource databaseSource) throws SQLException {
		Map<String, ForeignKeyDetails> fkMap = new HashMap<>();
		try (ResultSet fkResultSet = dbmd.getImportedKeys(null, databaseSource.getDatabaseConnection().getSchema(), databaseSource.getDataSelector().getEntityName())) {
			// The local and referenced column lists grow together, so the entries at the same
			// index stay a matching pair. Unnamed keys (null FK_NAME) share one entry.
			while (fkResultSet.next()) {
				String fkName = fkResultSet.getString("FK_NAME");
				String referencedTable = fkResultSet.getString("PKTABLE_NAME");
				String fkColumnName = fkResultSet.getString("FKCOLUMN_NAME");
				String pkColumnName = fkResultSet.getString("PKCOLUMN_NAME");
				ForeignKeyDetails fkDetails = fkMap.get(fkName);
	
				if (fkDetails == null) {
					fkDetails = new ForeignKeyDetails(Collections.singletonList(fkColumnName), referencedTable, Collections.singletonList(pkColumnName));
				} else {
					List<String> updatedFkColumnNames = new ArrayList<>(fkDetails.getColumnNames());
					updatedFkColumnNames.add(fkColumnName);
					List<String> updatedPkColumnNames = new ArrayList<>(fkDetails.getReferencedColumnNames());
					updatedPkColumnNames.add(pkColumnName);
					fkDetails = new ForeignKeyDetails(updatedFkColumnNames, referencedTable, updatedPkColumnNames);
				}
	
				fkMap.put(fkName, fkDetails);
			}
		}
		
		return fkMap;
	}
}
