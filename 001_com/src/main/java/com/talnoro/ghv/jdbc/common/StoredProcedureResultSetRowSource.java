package com.talnoro.ghv.jdbc.common;

import java.sql.Connection;

/**
 * A JDBC row source for one result set returned by a stored procedure, keeping the query that
 * produced it.
 */
public class StoredProcedureResultSetRowSource extends JDBCRowSource {

	private final SQLProcessor.ProcessedQuery query; 
	
	public StoredProcedureResultSetRowSource(
			Connection conn,  SQLProcessor.ProcessedQuery pProcessedQuery, String pResultId, int pResultSetIndex) {
		super(conn, pProcessedQuery, 0);
		query = pProcessedQuery;
	}
	
    /**
     * @return boolean to indicate whether IBM columns in the result set shall
     *         be ignored. Stored Procedural ResultSet overrides it to true.
     */
	@Override
	protected boolean ignoreIBMCols() {
		return true;
	}

	
	/**
	 * 
	 * @return a ProcessedQuery comprising details of the query which was used
	 *         to obtain this result set.
	 */
	public SQLProcessor.ProcessedQuery getQuery() {
		return query;
	}
}
