/*
 * Reads the stored parameters recorded for one stored procedure result: a lookup in the
 * provisioning table finds which table holds the procedure's data, then the rows carrying the
 * given result id are selected from it. The flag picks which columns are exposed, either the OUT_
 * columns plus RESULT_CODE or only the IN_ columns, with the prefixes stripped from their names.
 * The query runs lazily on the first call to any column or row accessor, and hasNext closes the
 * result set and statement once rows run out. getNext hands out an iterator over the included
 * columns of the current row.
 */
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
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public class StoredProcedureParameterRowSource implements RowSource {

	private static final String CLASS = StoredProcedureParameterRowSource.class.getName();
	private static final Logger logger = LoggerFactory.getLogger(CLASS);

	private Connection connection;
	private Statement statement;
	private ResultSet results;
	/**
	 * Set before the query starts, so a failed runQuery is not retried; later calls see empty
	 * column lists and a null result set, and hasNext returns false.
	 */
	private boolean hasRunQuery;

	private final String schema;
	private final String procName;
	private final String resultId;
	private String resultTableName;

	private final List<String> columnNames = new ArrayList<String>();
	private final List<String> columnDataTypes = new ArrayList<String>();

	/**
	 * Holds 1-based JDBC column indices, kept in the same order as columnNames and columnDataTypes
	 * so one position refers to the same column in all three lists.
	 */
	private final List<Integer> includedCols = new ArrayList<Integer>();
	private List<String> outParameterCursorNames;
	/**
	 * A subset of includedCols, holding the indices of the out parameters that are cursors.
	 */
	private final List<Integer> outParameterCursorColNums = new ArrayList<Integer>(); 
	

	/**
	 * True exposes the OUT_ and RESULT_CODE columns, and false exposes only the IN_ columns.
	 */
	private final boolean provideOutboundParameters;

	public StoredProcedureParameterRowSource(boolean provideOutboundParameters,
			Connection connection, String schema, String procName, String resultId) {
		this.provideOutboundParameters = provideOutboundParameters;
		this.connection = connection;
		this.schema = schema;
		this.procName = procName;
		this.resultId = resultId;
	}
	

	/**
	 * Gets the name of the result table where data returned after stored
	 * procedure execution is stored.
	 */
	public String getResultTableName() throws SQLException {
		if (!hasRunQuery) {
			runQuery();
		}
		return resultTableName;
	}

	/**
	 * Sets the names of the out parameters which are cursors (results sets)
	 * 
	 * @param pOutParameterCursorNames
	 */
	public void setOutParameterCursorNames(List<String> pOutParameterCursorNames) {
		// Takes effect only if called before the first accessor triggers runQuery, because cursor
		// columns are resolved there. Each name is matched case-sensitively against the full
		// column name, including its OUT_ prefix.
		outParameterCursorNames = pOutParameterCursorNames;
	}


	private void runQuery() throws SQLException {
		hasRunQuery = true;
		try {

			StringBuilder sb = new StringBuilder();
			sb.append("SELECT ").append("PROC_TABLE_NAME").append(" FROM ");

			if (schema != null) {
				sb.append(schema).append(".");
			}
			// the provisioning table holding details of the stored procedure,
			// including the name of the table where the results are stored
			sb.append("COM_IBM_STPR").append(" WHERE ").append("PROC_NAME").append(" = ?");

			PreparedStatement _statement = connection.prepareStatement(sb.toString());
			_statement.setString(1, procName);
			ResultSet _results = _statement.executeQuery();

			if (!_results.next()) {
				throw new SQLException("Stored procedure meta data not found for procedure " + procName);
			}

			// the name of the table holding the procedure's results
			resultTableName = _results.getString(1);

			_statement.close();

			sb = new StringBuilder();
			sb.append("SELECT * FROM ");
			if (schema != null) {
				sb.append(schema).append(".");
			}
			sb.append(resultTableName).append(" WHERE ").append("PROC_RESULT_ID").append(" = ?");

			String sql = sb.toString();
			PreparedStatement resultStatement = connection.prepareStatement(sql);
			statement = resultStatement;
			resultStatement.setString(1, resultId);
			results = resultStatement.executeQuery();

			ResultSetMetaData metaData = results.getMetaData();

			// work out which columns are relevant, and gather their names and
			// data types
			int colCount = metaData.getColumnCount();

			for (int i = 1; i <= colCount; i++) {
				String colName = metaData.getColumnName(i);
				String colDataType = metaData.getColumnTypeName(i);

				// The prefix test is case-insensitive and substring drops the prefix by length.
				// For example, with the flag true, a column OUT_TOTAL is exposed as TOTAL, while
				// IN_QTY is skipped.
				if (provideOutboundParameters && (colName.toUpperCase().startsWith("OUT_"))) {
					if (outParameterCursorNames != null){
						if (outParameterCursorNames.contains(colName)){
							outParameterCursorColNums.add(i);
						}
					}
					columnNames.add(colName.substring(4));
					columnDataTypes.add(colDataType);
					includedCols.add(i);
				} else if (!provideOutboundParameters && (colName.toUpperCase().startsWith("IN_"))) {
					columnNames.add(colName.substring(3));
					columnDataTypes.add(colDataType);
					includedCols.add(i);
				} else if (provideOutboundParameters && (colName.toUpperCase().equals("RESULT_CODE"))) {
					// The angle brackets keep the result code apart from any parameter name
					// produced by stripping a prefix.
					columnNames.add("<RESULT_CODE>");
					columnDataTypes.add(colDataType);
					includedCols.add(i);
				}
			}

		} catch (SQLException sqe) {
			// Releases the statement and result set before rethrowing, so a failed lookup leaves
			// no open cursor behind.
			close();
			throw sqe;
		}
	}

	/*
	 * @see com.talnoro.ghv.jdbc.common.RowSource#getColumnCount()
	 */
	@Override
	public int getColumnCount() throws SQLException {
		if (!hasRunQuery)
			runQuery();
		return columnNames.size();
	}

	/*
	 * @see com.talnoro.ghv.jdbc.common.RowSource#getColumnNames()
	 */
	@Override
	public Iterable<String> getColumnNames() throws SQLException {
		if (!hasRunQuery)
			runQuery();
		return columnNames;
	}

	/*
	 * @see com.talnoro.ghv.jdbc.common.RowSource#getColumnJDBCDataTypeNames()
	 */
	@Override
	public Iterable<String> getColumnJDBCDataTypeNames() throws SQLException {
		if (!hasRunQuery)
			runQuery();
		return columnDataTypes;
	}

	@Override
	public boolean canSupplyColumnJDBCDataTypeNames() {
		return true;
	}

	/*
	 * @see com.talnoro.ghv.jdbc.common.RowSource#hasNext()
	 */
	@Override
	public boolean hasNext() throws SQLException {
		if (!hasRunQuery)
			runQuery();
		boolean hasNext = false;
		if (results != null) {
			try {
				// The cursor is advanced only here, so callers must call hasNext before each
				// getNext because the iterator reads from the current row.
				hasNext = results.next();
			} finally {
				// Runs even when next() throws, so the resources are released on error as well as
				// at the end of the rows.
				if (!hasNext) {
					close();
				}
			}
		}
		return hasNext;
	}

	/*
	 * @see com.talnoro.ghv.jdbc.common.RowSource#getNext()
	 */
	@Override
	public Iterable<Object> getNext() throws SQLException {
		if (!hasRunQuery)
			runQuery();
		// Only the first call to iterator() gets a working iterator, and any later call returns
		// null.
		return new Iterable<Object>() {
			boolean done = false;

			@Override
			public Iterator<Object> iterator() {
				// return a RowIterator for the first caller to iterator and
				// null for anyone else
				if (!done) {
					done = true;
					return new ResultRowIterator();
				} else {
					return null;
				}
			}
		};
	}

	@Override
	public void close() throws SQLException {

		try {
			if (results != null)
				results.close();
		} catch (SQLException e) {
			logger.log(Level.WARNING, e, "Caught exception closing results set"); //$NON-NLS-1$
		}
		results = null;

		try {
			if (statement != null)
				statement.close();
		} catch (SQLException e) {
			logger.log(Level.WARNING, e, "Caught exception closing statement"); //$NON-NLS-1$
		}
		statement = null;
		// The reference is dropped, but the connection itself is not closed because it was
		// supplied by the caller.
		connection = null;
	}

	protected class ResultRowIterator implements Iterator<Object> {
		private int index = 0;

		public ResultRowIterator() {
		}

		@Override
		public boolean hasNext() {
			return index < includedCols.size();
		}

		@Override
		public Object next() {

			try {
				Object val;
				if (provideOutboundParameters && 
					outParameterCursorColNums.contains(includedCols.get(index))){
					String colName = columnNames.get(index++);
					val = new ResultSetSheetLink(colName + " Result Set");
				} else{
					val = results.getObject(includedCols.get(index++));
				}
				return val;
			} catch (SQLException e) {
				// Iterator.next cannot throw a checked exception, so the SQLException is carried
				// as the cause of the NoSuchElementException.
				NoSuchElementException nse = new NoSuchElementException();
				nse.initCause(e);
				throw nse;
			}
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}
	}
}
