package com.talnoro.ghv.jdbc.common;

import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.TreeMap;

/**
 * Default implementation that streams out a JDBC source.
 *
 */
public class JDBCRowSource implements RowSource {

    private static final String CLASS = JDBCRowSource.class.getName();
    private final static Logger logger = LoggerFactory.getLogger(CLASS);

    private Connection connection;
    private String sql;
    private final int maxRowCount;
    private final Map<Integer, String> xmlColumnNameMap = new HashMap<>();
    private boolean hasRunQuery;
    private Statement statement;
    private ResultSet results;
    private final List<String> columnNames = new ArrayList<>();
    private final List<String> columnDataTypes = new ArrayList<>();
    private final List<Integer> columnDataTypesWithPrecision = new ArrayList<>();
    private final List<Integer> includedCols = new ArrayList<>();
    private final List<Boolean> columnIsUdt = new ArrayList<>();
    //index of the MARKER column of a stored procedure result table; its values are returned as 0
    private int markerCol = -1;
    private String qualifiedTableName;
    private final VendorSupport sourceVendorSupport;
    private String fromAndTrailing;
    private int trailingIndex = -1;
    private Map<Integer, String> joinTableIndices = null;
    private String columnQualifier = "";

    //column indexes of columns that are read from the ResultSet as strings rather than objects
    private final List<Integer> stringColumns = new ArrayList<>();
    private int rowCount;
    private boolean isStoredProcedureResultTable = false;
    //XML typed columns are pulled out using the XMLSERIALIZE function requiring this to be extracted separately
    //from the main results. These are stored keyed by column name
    private final Map<String, List<String> > xmlColumnData = new HashMap<>();

    private String currentIsolationLevel;
    private boolean noLocking;

    // cached XML typed column values keyed by column index
    private final Map<Integer, List<String>> xmlTypedColumnValuesCache = new HashMap<>();

	/**
	 * True only for a non-null, non-empty string, so an empty alias, schema or clause counts as
	 * absent.
	 */
	private boolean isValid(String target) {
		return target != null && target.length() > 0;
	}

    /**
     * Builds "SELECT <cols> FROM [schema.]table [alias] [trailingClause]". The query is not run
     * here; that happens in runQuery.
     */
    public JDBCRowSource(Connection connection, IdentifiedTable table, String trailingClause, int maxRowCount) {
        this.connection = connection;
        this.maxRowCount = maxRowCount;

        boolean hasAlias = isValid(table.getAlias());
        boolean isSchemaSqpecified = isValid(table.getSchema());
        boolean isTrailingClauseAdded = isValid(trailingClause);

        String tableName = table.getName();

        // Tables with this name prefix are stored procedure result tables, whose MARKER column is
        // reported as 0.
        if (tableName != null && tableName.startsWith("COM_IBM_STPR_RESULT_")) {
            isStoredProcedureResultTable = true;
        }

        sourceVendorSupport = VendorSupport.getVendorSupport(connection); //get source Vendor that the JDBC source uses

        //Needed to find XML typed columns
        qualifiedTableName = (isSchemaSqpecified) ?
                table.getSchema() + "." + sourceVendorSupport.quoteIfNeeded(tableName) :
                sourceVendorSupport.quoteIfNeeded(tableName);
         // columnQualifier prefixes column names in the XMLSERIALIZE sub-query. It uses the alias
         // when present, because the trailing clause may refer to the alias.
         if (hasAlias) {
    		 columnQualifier += table.getAlias();
         } else {
         	columnQualifier += qualifiedTableName;
         }
         columnQualifier += ".";

        StringBuilder sqlBuilder = new StringBuilder();
        TableHelper tableHelper = new TableHelper();
        sqlBuilder.append("SELECT ");

        if (tableHelper.isTableWithSpecialColumn(connection, table, sourceVendorSupport)) {
            // handle special columns in all the databases supporting special columns
            String columns = tableHelper.generateQueryColumnListForTableWithSpecialColumn(
                    connection, table, hasAlias, isSchemaSqpecified, xmlColumnNameMap, sourceVendorSupport);
            sqlBuilder.append(columns);
        } else {
            if (hasAlias) {
                sqlBuilder.append(table.getAlias()); //use alias for column selectors
                sqlBuilder.append(".* ");
            } else {
                sqlBuilder.append("* ");
            }
        }
        sqlBuilder.append("FROM ");
        if (isSchemaSqpecified) {
            sqlBuilder.append(sourceVendorSupport.quoteIfNeeded(table.getSchema()));
            sqlBuilder.append(".");
        }

        sqlBuilder.append(sourceVendorSupport.quoteIfNeeded(tableName));

        if (hasAlias) {
            sqlBuilder.append(" ");
            sqlBuilder.append(table.getAlias());
        }
        if (isTrailingClauseAdded) {
            sqlBuilder.append(" ");
            sqlBuilder.append(trailingClause);
        }
        sql = sqlBuilder.toString();

        // Everything from FROM onward is kept so getXMLTypedDataString can reuse the same table
        // list and filter with a different select list.
        fromAndTrailing = sql.substring(sql.indexOf("FROM"));
    }

    /**
     * The query-based constructors derive the table, alias and schema from the processed query in
     * generateSQLForQuery.
     */
    public JDBCRowSource(Connection connection, SQLProcessor.ProcessedQuery query, int maxRowCount) {
        sourceVendorSupport = VendorSupport.getVendorSupport(connection); //get source Vendor that the JDBC source uses
        this.connection = connection;
        this.sql = generateSQLForQuery(sourceVendorSupport, query, null);
        this.maxRowCount = maxRowCount;
    }

    public JDBCRowSource(Connection connection, SQLProcessor.ProcessedQuery query, String schema, int maxRowCount) {
        sourceVendorSupport = VendorSupport.getVendorSupport(connection); //get source Vendor that the JDBC source uses
        this.connection = connection;
        this.sql = generateSQLForQuery(sourceVendorSupport, query, schema);
        this.maxRowCount = maxRowCount;
    }

    public JDBCRowSource(Connection connection, SQLProcessor.ProcessedQuery query, IdentifiedTable table, int maxRowCount) {
    	this(connection, query, table, maxRowCount, false);
    }

    /**
     * With noLocking set, the query is run with a READ UNCOMMITTED style read, and the MySQL
     * session level is restored afterwards.
     */
    public JDBCRowSource(Connection connection, SQLProcessor.ProcessedQuery query, IdentifiedTable table, int maxRowCount, boolean noLocking) {
    	this.connection = connection;
        this.maxRowCount = maxRowCount;

        boolean hasAlias = isValid(table.getAlias());
        boolean isSchemaSqpecified = isValid(table.getSchema());
        boolean isTrailingClauseAdded = isValid(query.getFilteredTrailingClause());
        boolean expandColumns = query.isExpandColumns();

        String tableName = table.getName();

        if (tableName != null && tableName.startsWith("COM_IBM_STPR_RESULT_")) {
            isStoredProcedureResultTable = true;
        }

        sourceVendorSupport = VendorSupport.getVendorSupport(connection); //get source Vendor that the JDBC source uses

        //Needed to find XML typed columns
        qualifiedTableName = (isSchemaSqpecified) ?
                table.getSchema() + "." + sourceVendorSupport.quoteIfNeeded(tableName) :
                sourceVendorSupport.quoteIfNeeded(tableName);
         if (hasAlias) {
    		 columnQualifier += table.getAlias();
         } else {
          	columnQualifier += qualifiedTableName;
          }
         columnQualifier += ".";

        StringBuilder sqlBuilder = new StringBuilder();
        TableHelper tableHelper = new TableHelper();
        sqlBuilder.append("SELECT ");

  		if (tableHelper.isTableWithSpecialColumn(connection, table, sourceVendorSupport)) {
            // handle special columns in all the databases supporting special columns
            String columns = tableHelper.generateQueryColumnListForTableWithSpecialColumn(
                    connection, table, hasAlias, isSchemaSqpecified, xmlColumnNameMap, sourceVendorSupport);
            sqlBuilder.append(columns);
        } else if (expandColumns) {

            TableHelper helper = new TableHelper();
            Set nqCols = query.getNonQualifiedColumns();

			try {
	    		List colDefs = helper.findTableDefinition(connection, table, connection.getMetaData().getURL());
	    		// If the definitions are empty or cannot be read, no column list is appended, and
	    		// only the error is logged.
	    		if (!colDefs.isEmpty()) {
	    			boolean first = true;
	    			for (Object colDef2 : colDefs) {
	    				ColumnDefinition col = (ColumnDefinition) colDef2;
	    				if (!first) sqlBuilder.append(", ");
	    				String colName = col.getName();
	    				if (nqCols != null && nqCols.contains(colName.toUpperCase())) {
	    					sqlBuilder.append(colName);
	    				} else if (hasAlias) {
	    					sqlBuilder.append(table.getAlias());
	    					sqlBuilder.append(".").append(colName);
	    				} else {
	    					if (isSchemaSqpecified) {
	    						sqlBuilder.append(table.getSchema());
	    						sqlBuilder.append(".");
	    					}
	    					sqlBuilder.append(sourceVendorSupport.quoteIfNeeded(tableName));
	    					sqlBuilder.append(".").append(colName);
	    				}
	    				first = false;
	    			}
	    			sqlBuilder.append(" ");
	    		} else {
	    			logger.log(Level.ERROR, "Failed to locate column definitions for table" + table.getName());
	    		}
			} catch (SQLException e) {
				logger.log(Level.ERROR, e, "Caught exception when obtain column definitions for table " + table.getName());
			}
			
        } else {
            if (hasAlias) {
                sqlBuilder.append(table.getAlias()); //use alias for column selectors
                sqlBuilder.append(".* ");
            } else {
            	if (isSchemaSqpecified) {
            		sqlBuilder.append(table.getSchema());
            		sqlBuilder.append(".");
            	}
               	sqlBuilder.append(sourceVendorSupport.quoteIfNeeded(tableName));
               	sqlBuilder.append(".* ");
            }
        }
        sqlBuilder.append("FROM ");
        // The query's own tables clause is used only for read-only queries without sub-queries.
        // Otherwise the single identified table is written out.
        if (!query.isContainingSubQuery() && query.isReadOnly()) {
			if (query.getJoinTableIndices() != null) {
				// We want tableIndices sorted from right to left by index for our
				// usage below.
				joinTableIndices = new TreeMap<Integer, String>(
						new Comparator<Integer>() {
					public int compare(Integer int1, Integer int2) {
						if (int1 > int2) {
							return -1;
						}
						if (int1 < int2) {
							return 1;
						}
						return 0;
					}
				});
				// The query's indices are relative to its tables clause. Adding the current
				// builder length turns them into offsets within the full SQL; for example, index 0
				// with curLen 40 becomes 40.
				int curLen = sqlBuilder.length();
				Map joinTableIndices = query.getJoinTableIndices();
				Iterator<Integer> iter = joinTableIndices.keySet().iterator();
				while (iter.hasNext()) {
					Integer index = iter.next();
					this.joinTableIndices.put(index + curLen, (String) joinTableIndices.get(index));
				}
			}
            sqlBuilder.append(query.getTablesClause());
        } else {
            if (isSchemaSqpecified) {
                sqlBuilder.append(sourceVendorSupport.quoteIfNeeded(table.getSchema()));
                sqlBuilder.append(".");
            }
            sqlBuilder.append(sourceVendorSupport.quoteIfNeeded(table.getName()));
            if (hasAlias) {
                sqlBuilder.append(" ");
                sqlBuilder.append(table.getAlias());
            }
        }
        if (isTrailingClauseAdded) {
        	// Records the offset before the separating space, so a hint inserted here lands
        	// between the table list and the trailing clause.
        	trailingIndex = sqlBuilder.length();
            sqlBuilder.append(" ");
            sqlBuilder.append(query.getFilteredTrailingClause());
        }

		this.noLocking = noLocking;
		if (noLocking) {
			// get the isolation level before we change it
			currentIsolationLevel = getIsolationLevel(sourceVendorSupport);
		}

        sql = sqlBuilder.toString();

        fromAndTrailing = sql.substring(sql.indexOf("FROM"));
    }

    /**
     * this is to allow classes extending this class to decide whether
     * COM_IBM columns are pulled or not
     * @return boolean indicates if COM_IBM columns are pulled
     */
    protected boolean ignoreIBMCols(){
        // Returning true makes runQuery drop every column whose name starts with COM_IBM.
        return false;
    }

    /** generates the SQL query string for a processed query
     *
     * @param sourceVendor the database vendor that will execute the query
     * @param query the processed query
     * @param schema the schema to use instead of the query's schema, may be null
     * @return the generated SQL string
     */
    private String generateSQLForQuery(VendorSupport sourceVendor, SQLProcessor.ProcessedQuery query, String schema) {
        boolean hasAlias = isValid(query.getAlias());
        boolean isTrailingClauseAdded = isValid(query.getFilteredTrailingClause());
        // An explicit schema argument takes precedence over the query's own schema.
        boolean hasSchema = isValid(schema) ? true : isValid(query.getSchema());
        String schemaRef = null;
        if (hasSchema) {
        	if (isValid(schema))
           	 schemaRef = sourceVendor.quoteIfNeeded(schema);
        	else
        		schemaRef = sourceVendor.quoteIfNeeded(query.getSchema());
        }

        StringBuilder sqlBuilder = new StringBuilder();
        TableHelper tableHelper = new TableHelper();
        sqlBuilder.append("SELECT ");
        // The IdentifiedTable carries the already-quoted schema.
        IdentifiedTable table = new IdentifiedTable(query.getTable(), hasAlias ? query.getAlias():null, schemaRef);

        if (tableHelper.isTableWithSpecialColumn(connection, table, sourceVendor)) {
            // handle special columns in all the databases supporting special columns
            String columns = tableHelper.generateQueryColumnListForTableWithSpecialColumn(
                    connection, table, hasAlias, hasSchema, xmlColumnNameMap, sourceVendor);
            sqlBuilder.append(columns);
        } else {
            if (hasAlias) {
                sqlBuilder.append(query.getAlias()); //use alias for column selectors
                sqlBuilder.append(".* ");
            } else {
                sqlBuilder.append("* ");
            }
        }
        sqlBuilder.append("FROM ");
        if (hasSchema) {
            sqlBuilder.append(schemaRef);
            sqlBuilder.append(".");
        }
        String tableName = query.getTable();
        if (tableName != null && tableName.startsWith("COM_IBM_STPR_RESULT_")) {
            isStoredProcedureResultTable = true;
        }

        //Needed to find XML typed columns
        qualifiedTableName = (hasSchema) ?
        		(schemaRef + "." + sourceVendor.quoteIfNeeded(tableName)) :
        		sourceVendor.quoteIfNeeded(tableName);
	    if (hasAlias) {
	    	columnQualifier += query.getAlias();
	    } else {
        	columnQualifier += qualifiedTableName;
        }
	    columnQualifier += ".";

	    sqlBuilder.append(sourceVendor.quoteIfNeeded(tableName));
        if (hasAlias) {
            sqlBuilder.append(" ");
            sqlBuilder.append(query.getAlias());
        }
        if (isTrailingClauseAdded) {
            sqlBuilder.append(" ");
            sqlBuilder.append(query.getFilteredTrailingClause());
        }
        String sql = sqlBuilder.toString();
        fromAndTrailing = sql.substring(sql.indexOf("FROM"));

        return sql;
    }

    /** runs the generated query and sets up internal data structures reflecting the schema of the query results
     *
     * @throws SQLException
     */
    private void runQuery() throws SQLException {
        // Set first so that a failing query is not retried by later accessor calls.
        hasRunQuery = true;

        logger.log(Level.DEBUG, "Copying rows with sql %s", sql);

        // For DB2, Derby and SQL Server this rewrites sql with a hint. For MySQL it changes the
        // session isolation level.
        if (noLocking) {
			// set the required isolation level, before we get
			// the result set
			setReadUncommitted(sourceVendorSupport);
		}

        try {
            statement = connection.createStatement();

            results = statement.executeQuery(sql);

            ResultSetMetaData metaData = results.getMetaData();

            int cols = metaData.getColumnCount();

            // JDBC column indices are one-based. includedCols holds these raw indices, so the row
            // iterator reads the matching ResultSet columns even when some are skipped.
            for (int i = 1; i <= cols; i++) {
                String columnTypeName = metaData.getColumnTypeName(i);
                int precision = metaData.getColumnDisplaySize(i);
                //SQL Server timestamp columns are skipped
                if (sourceVendorSupport == VendorSupport.MSSQLServer || sourceVendorSupport == VendorSupport.MSSQLServerJTDS) {
                    // Skipped columns get no entry in any column list.
                    if ("timestamp".equals(columnTypeName)) continue;
                    // time columns are read as strings
                    if ("time".equals(columnTypeName)) stringColumns.add(i);
                    if(sourceVendorSupport == VendorSupport.MSSQLServerJTDS){
                    	if("text".equals(columnTypeName)) stringColumns.add(i);
                    }
                }

                String name = metaData.getColumnName(i);
                // A column whose reported name is its own index, and which appears in
                // xmlColumnNameMap, is an XML column rewritten by TableHelper. Its real name comes
                // from the map, and its type is reported as "xml".
                if (name.equals(new Integer(i).toString()) && xmlColumnNameMap.containsKey(i)) {
                    if (isColumnUdt(columnTypeName)) {
                        columnIsUdt.add(true);
                    } else {
                        columnIsUdt.add(false);
                    }
                    columnNames.add(xmlColumnNameMap.get(i));
                    columnDataTypes.add("xml");
                    includedCols.add(i);
                } else if (!ignoreIBMCols() || !name.toUpperCase().startsWith("COM_IBM")) {
                	if (isColumnUdt(columnTypeName)) {
                        columnIsUdt.add(true);
                    } else {
                        columnIsUdt.add(false);
                    }
                    columnNames.add(name);
                    columnDataTypes.add(columnTypeName);
                    includedCols.add(i);
                }

                // This is appended for every column that was not skipped above, including columns
                // excluded by ignoreIBMCols.
                this.columnDataTypesWithPrecision.add(precision);

                if (isStoredProcedureResultTable && "MARKER".equals(name.toUpperCase())) {
                    markerCol = i;
                }
            }
        } catch (SQLException e) {
            // Releases the statement before rethrowing. The connection reference is also dropped,
            // so this source cannot be reused.
            if (noLocking) {
                resetIsolationLevel(sourceVendorSupport);
            }
            close();
            throw e;
        } finally {
        	// Runs on success and on failure. For DB2, Derby and SQL Server this strips the hint
        	// back out of sql.
        	if (noLocking) {
    			// reset the isolation level before we return
    			resetIsolationLevel(sourceVendorSupport);
    		}
		}
	}

    /**
     * Type names containing a dot, such as schema-qualified names, are treated as user-defined
     * types.
     */
    private boolean isColumnUdt(String columnTypeName) {
        if (columnTypeName.contains(".")) {
            return true;
        }
        return false;
    }

    @Override
    public void close() {
        try {
            if (results != null) results.close();
        } catch (SQLException e) {
            logger.log(Level.WARNING, e, "Caught exception closing results set");
        }
        results = null;

        try {
            if (statement != null) statement.close();
        } catch (SQLException e) {
            logger.log(Level.WARNING, e, "Caught exception closing statement");
        }
        statement = null;

        // drop the connection reference
        connection = null;
    }

    @Override
    public int getColumnCount() throws SQLException {
        if (!hasRunQuery) runQuery();
        return columnNames.size();
    }

    @Override
    public Iterable<String> getColumnNames() throws SQLException {
        if (!hasRunQuery) runQuery();
        return columnNames;
    }

    @Override
    public Iterable<String> getColumnJDBCDataTypeNames() throws SQLException {
        if (!hasRunQuery) runQuery();
        return columnDataTypes;
    }

    @Override
    public Iterable<Integer> getColumnJDBCDataTypeSizes() throws SQLException {
        if (!hasRunQuery) runQuery();
        return columnDataTypesWithPrecision;
    }

    @Override
    public boolean canSupplyColumnJDBCDataTypeNames() {
        return true;
    }

    @Override
    public boolean hasNext() throws SQLException {
        if (!hasRunQuery) runQuery();

        boolean hasNext = false;

        if (results != null) {
            try {
                hasNext = results.next();
                if (hasNext) {
                    // maxRowCount of zero or less means no limit. With a limit of 3, rows 0 to 2
                    // pass, and the fourth successful next() is reported as false.
                    if (maxRowCount > 0 && rowCount++ >= maxRowCount) {
                        hasNext = false;
                    }
                }
            } finally {
                // Closing on any false result, or on an exception, frees the cursor without the
                // caller calling close.
                if (!hasNext) {
                    close();
                }
            }
        }

        return hasNext;
    }

    @Override
    public Iterable<Object> getNext() throws SQLException {
        if (!hasRunQuery) runQuery();

        return new Iterable<Object>() {
            boolean done = false;

            @Override
            public Iterator<Object> iterator() {
                if (!done) {
                    done = true;
                    return new ResultRowIterator();
                }

                return null;
            }
        };
    }

    /**
     * Iterates the included columns of the current row in result order.
     */
    protected class ResultRowIterator implements Iterator<Object> {
        private final Iterator<Integer> columns = includedCols.iterator();

        @Override
        public boolean hasNext() {
            return columns.hasNext();
        }

        @Override
        public Object next() {
            try {
                int columnIdx = columns.next();
                if (markerCol == columnIdx) {
                    return new Integer(0);
                }
                // String columns are read with getString instead of getObject, which is used for
                // all other columns.
                if (stringColumns.contains(columnIdx)) {
                    return results.getString(columnIdx);
                }
                return results.getObject(columnIdx);
             } catch (SQLException e) {
                NoSuchElementException exception = new NoSuchElementException();
                exception.initCause(e);
                throw exception;
            }
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }

    }

    /**
     * Used to fetch XML type column data (on DB2, DB2 iSeries, Oracle and Derby) as a String.
     * <p>
     * This method uses the SQL "XMLSERIALIZE" function to extract the
     * XML as a String from the database. It does this by making a sub-query.
     *
     * @param columnIndex	(one-based) the column to get
     * @param rowIndex		(zero-based) the row within that column,
     * 						NOT the same as the row returned by {@code getRow()}.
     * @return	the data from that column's row, empty string ("") for other vendors or
     * 			rows beyond a cached column, or null if the query returned no such row
     * @throws	SQLException
     */
    public String getXMLTypedDataString(int columnIndex, int rowIndex) throws SQLException {

    	String xmlValue = null;

    	// Only these vendors support XMLSERIALIZE here. All others get "".
    	if ((VendorSupport.DB2 != sourceVendorSupport) &&
    		(VendorSupport.DB2iSeries != sourceVendorSupport) &&
    		(VendorSupport.Oracle != sourceVendorSupport) &&
    		(VendorSupport.Derby != sourceVendorSupport)) {
        	return "";
        }

    	List<String>  columnValues = null;

    	//Don't need to bother going off to the database if the column has been fetched and cached.
    	if (xmlTypedColumnValuesCache.containsKey(columnIndex)) {
    		columnValues = xmlTypedColumnValuesCache.get(columnIndex);
    		if (rowIndex < columnValues.size()) {
    			return columnValues.get(rowIndex);
    		} else {
                return "";
    		}

    	}

		// columnIndex counts only included columns, so the first included column is 1. This method
		// needs runQuery to have run already for columnNames to be filled.
		String columnName = columnNames.get(columnIndex - 1); // xml column indices start at 1
		//If this is a different column than before, populate the array of values for this column.
		if ((columnValues = xmlColumnData.get(columnName)) == null) {
			//XML columns are serialized to a CLOB to read them as strings
        	String selectFragment = "SELECT XMLSERIALIZE(" + columnQualifier + columnName +" AS CLOB) ";
        	String sqlStatement;
            if (fromAndTrailing != null) {
            	sqlStatement = selectFragment + fromAndTrailing;
            } else {
            	// This branch is used only when fromAndTrailing was never set.
            	sqlStatement = selectFragment + "FROM " + qualifiedTableName;
            }

            //A new statement and result set need to be made since this is called from the middle of the current result set iteration
            PreparedStatement preparedStatement = connection.prepareStatement(sqlStatement, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            ResultSet xmlResultSet = preparedStatement.executeQuery();

    		int row = 0;

            columnValues = new ArrayList<String>();

            while (xmlResultSet.next()) {
                columnValues.add(xmlResultSet.getString(1));
                // Matches only when rowIndex is within the returned rows; otherwise the result
                // stays null.
                if (rowIndex == row++) {
                	xmlValue = xmlResultSet.getString(1);
                }
            }

            xmlColumnData.put(columnName, columnValues);
            xmlResultSet.close();
            preparedStatement.close();
		} else {
			xmlValue = columnValues.get(rowIndex);  // TODO do we throw if the rowIndex >= columnValues.size()?
		}

        return xmlValue;
    }

    /**
     * @return the JDBC source's database vendor
     */
    public VendorSupport getJDBCSourceVendor() {
        return sourceVendorSupport;
    }

	/**
	 * Only MySQL reports a level, defaulting to REPEATABLE READ. Its hyphenated form is converted
	 * to the spaced form that SET SESSION TRANSACTION accepts.
	 */
	private String getIsolationLevel(VendorSupport vendor) {

		switch (vendor) {

		case MySQL:
			String level = "REPEATABLE READ";
			try {
				if (connection != null) {
					Statement stmt = connection.createStatement();
					ResultSet res = stmt.executeQuery("SELECT @@tx_isolation");

					if (res.next()) {
						String levText = res.getString(1).trim();
						if (levText != null) {
							if (levText.equalsIgnoreCase("READ-UNCOMMITTED")) {
								level = "READ UNCOMMITTED";
							} else if (levText.equalsIgnoreCase("READ-COMMITTED")) {
								level = "READ COMMITTED";
							} else if (levText.equalsIgnoreCase("REPEATABLE-READ")) {
								level = "REPEATABLE READ";
							} else if (levText.equalsIgnoreCase("SERIALIZABLE")) {
								level = "SERIALIZABLE";
							}
						}
					}

					stmt.close();
				}
			} catch (SQLException e) {
				logger.log(Level.WARNING, "Failed to get MySQL isolation level");
			}

			return level;

		default:
			return null;

		}
	}

	/**
	 * Must run before the statement executes, since it either changes the session or rewrites sql.
	 */
	private void setReadUncommitted(VendorSupport vendor) {

		switch (vendor) {

		case MySQL:
           	try {
           		if (connection != null) {
      				Statement stmt =  connection.createStatement();
      				stmt.execute("SET SESSION TRANSACTION ISOLATION LEVEL READ UNCOMMITTED");
      				stmt.close();
           		}
           	} catch (SQLException e) {
           		logger.log(Level.ERROR, "Failed to set MySQL isolation level to READ UNCOMITTED");
           	}
           	break;
           	
		case DB2:
       	case DB2iSeries:
		case Derby:
			/*
			 * On DB2 and Derby, we can just add ' WITH UR' on the end of the query
			 */
			sql = sql + " WITH UR";
			break;

		case MSSQLServer:
		case MSSQLServerJTDS:
			// Inserts the hint right after each table name, at its offset plus the name length.
			if (joinTableIndices != null) {
				for (Iterator<Integer> i = joinTableIndices.keySet().iterator(); i
						.hasNext();) {
					Integer index = i.next();
					String table = joinTableIndices.get(index);
					int curIndex = index + table.length();
					sql = sql.substring(0, curIndex) + " WITH (NOLOCK)"
							+ sql.substring(curIndex);
				}
			} else if (trailingIndex > -1) {
				sql = sql.substring(0, trailingIndex) + " WITH (NOLOCK)"
						+ sql.substring(trailingIndex);
			} else {
				sql = sql + " WITH (NOLOCK)";
			}
			break;

		default:
			break;

		}

	}

	/**
	 * Undoes setReadUncommitted. For MySQL it sets the saved level; for the other vendors it
	 * removes the hint text from sql.
	 */
	private void resetIsolationLevel(VendorSupport vendor) {

		switch (vendor) {

		case MySQL:
			try {
				if (connection != null) {
					Statement stmt =  connection.createStatement();
					stmt.execute("SET SESSION TRANSACTION ISOLATION LEVEL " + currentIsolationLevel);
					stmt.close();
				}
			} catch (SQLException e) {
				logger.log(
						Level.ERROR,
						"Failed to set MySQL isolation level to "
								+ currentIsolationLevel);
			}
			break;

		case DB2:
		case DB2iSeries:
		case Derby:
			/*
			 * On DB2 and Derby, we need to remove ' WITH UR' from the query
			 */
			int wrIndex = sql.indexOf(" WITH UR");
			if (wrIndex >= 0) {
				// Truncating works because " WITH UR" was appended at the very end.
				sql = sql.substring(0, wrIndex);
			}
			break;

		case MSSQLServer:
		case MSSQLServerJTDS:
			sql = sql.replace(" WITH (NOLOCK)", "");
			break;

		default:
			break;

		}

	}

}
