/*
 * Presents a database table or custom query as a dataset cursor, backed by a HikariCP connection
 * pool. The constructor checks edit prerequisites, then open builds the pool, checks the entity
 * and loads column metadata. Each read or write borrows a pooled connection in try-with-resources
 * and hands the work to DataSetDatabaseUtil. Deletes and inserts map a row number to a primary key
 * first. Most failures are logged and give an empty or zero result, but addRow rethrows them
 * unchecked, and changes go straight to the database with nothing to save.
 */
package com.hcl.products.onetest.datasets.db;

import com.hcl.products.onetest.datasets.DataSetException;
import com.hcl.products.onetest.datasets.DataSetRow;
import com.hcl.products.onetest.datasets.DatasetSource;
import com.hcl.products.onetest.datasets.IRowAccessAlgorithm;
import com.hcl.products.onetest.datasets.internal.DataSetCursor;
import com.hcl.products.onetest.datasets.internal.ILocalRowAccessAlgotithm;
import com.hcl.products.onetest.datasets.options.CursorOptions;
import com.hcl.products.onetest.datasets.options.DSAccessMode;
import com.hcl.products.onetest.datasets.util.DatasetsLogger;
import com.zaxxer.hikari.HikariDataSource;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * DataSetCursor for database datasets
 *
 */
public class DataSetCursorDatabase extends DataSetCursor {
	/**
	 * Built by open when missing or closed, and shut down by close, so open can follow close.
	 */
	private HikariDataSource dataSource;
	DatabaseSource databaseSource;
	/**
	 * Loaded on each open and passed to row reads, updates and inserts.
	 */
	DatabaseInternalMetadata databaseMetadata;
	
	public DataSetCursorDatabase(DatasetSource datasetSource, CursorOptions cso, IRowAccessAlgorithm rowIterator, String password) throws DataSetException {
		this(datasetSource, cso, rowIterator, password, null);
	}
	
	/**
	 * constructor for dataSetCursorDatabase
	 * @param datasetSource
	 * @param cso
	 * @param rowIterator
	 * @param password
	 * @param hdrFilterList
	 * @throws DataSetException
	 */
	public DataSetCursorDatabase(DatasetSource datasetSource, CursorOptions cso, IRowAccessAlgorithm rowIterator, String password, List<String> hdrFilterList) throws DataSetException {
		super(cso, rowIterator, password, datasetSource);
		this.databaseSource = (DatabaseSource) datasetSource;
		// Any mode other than READ needs both a primary key and an entity name, since edits find
		// rows by key in a named entity.
		if (cso.getDsAccessMode() != DSAccessMode.READ) {
			if (this.databaseSource.getDataSelector().getPrimaryKey() == null) {
				throw new DataSetException("Primary key required", "A primary key must be provided to edit a database");
			}
			if (this.databaseSource.getDataSelector().getEntityName() == null) {
				throw new DataSetException("Entity specification required", "An entity name must be provided to edit a database");
			}
		}
		// Runs after the checks, so a bad edit setup fails before any connection is made.
		open();
	}
	
	/**
	 * open database connection
	 * @throws DataSetException
	 */
	@Override
	public void open() throws DataSetException {
		if (dataSource == null || dataSource.isClosed()) {
			dataSource = DataSetDatabaseUtil.buildDataSource(databaseSource.getDatabaseConnection(), databaseSource.getVendor());
		}
		try (Connection conn = dataSource.getConnection();) {
			if (conn == null) {
				close();
				DatasetsLogger.getLogger().error("Failed to connect to database: {}", databaseSource.getDatabaseConnection().getUrl());
				throw new DataSetException("Database connection failure", "Failed to connect to database: " + databaseSource.getDatabaseConnection().getUrl());
			}			
			if (databaseSource.getDataSelector().getEntityName() != null) {
				DataSetDatabaseUtil.validateEntityName(conn, databaseSource);
			}
			databaseMetadata = DataSetDatabaseUtil.initDatabaseMetadata(conn, databaseSource);
		} catch (SQLException e) {
			// On either failure the pool is closed and the cursor marked closed before throwing;
			// SQLException becomes a DataSetException naming the URL.
			close();
			DatasetsLogger.getLogger().error("Exception encountered while connecting to DB", e);
			throw new DataSetException("Connection failure", "Could not connect to database: " + databaseSource.getDatabaseConnection().getUrl());
		} catch (DataSetException e) {
			close();
			throw e;
		}
		cursorClosed = false;
	}
	
	@Override
	public void close() {
		dataSource.close();
		cursorClosed = true;
	}
	
	@Override
	public int getNextRowNumber() {
		int rowNum = super.getNextRowNumber();
		// Wrapping applies only to local row algorithms: with 10 rows, row number 10 resets the
		// iterator and takes its first number instead. Each check runs a count query.
		if (rowIterator instanceof ILocalRowAccessAlgotithm && rowNum >= getTotalRows() && co.isWrap()) {
			rowIterator.reset();
			rowNum = rowIterator.next();
		}
		return rowNum;
	}
	
	@Override
	public DataSetRow getNextRow() {
		int row = getNextRowNumber();
		if (row == -1) {
			return null;
		}
		
		// Both range bounds are one more than the iterator's row number, so row 4 asks for the
		// range 5..5.
		List<DataSetRow> result = getRows(row+1, row+1);
		return result.isEmpty() ? null : result.get(0);
	}
	
	@Override
	public List<DataSetRow> getRows(int start, int end, boolean maskEncrypted, List<String> hdrFilterList) {
		List<DataSetRow> dsrows = new ArrayList<>();
		try (Connection conn = dataSource.getConnection();) {
			if (conn == null) {
				DatasetsLogger.getLogger().error("Failed to connect to database: {}", databaseSource.getDatabaseConnection().getUrl());
			} else {
				dsrows = DataSetDatabaseUtil.getRows(conn, databaseSource, databaseMetadata, start, end, hdrFilterList);
			}
		} catch (SQLException e) {
			DatasetsLogger.getLogger().error("Exception encountered while connecting to DB: {} - {}", e.getMessage(), e.getStackTrace());
		}
		return dsrows;	
	}
	
	@Override
	public long getTotalRows() { 
		// Stays 0 when no connection is obtained or the count fails.
		long rowCount = 0;
		try (Connection conn = dataSource.getConnection();) {
			if (conn == null) {
				DatasetsLogger.getLogger().error("Failed to connect to database: {}", databaseSource.getDatabaseConnection().getUrl());
			} else {
				rowCount = DataSetDatabaseUtil.getTotalRows(conn, databaseSource);
			}
		} catch (SQLException e) {
			DatasetsLogger.getLogger().error("Exception encountered while connecting to DB: {} - {}", e.getMessage(), e.getStackTrace());
		}
		return rowCount;
	}
	
	@Override
	public void save() throws DataSetException {
		//Saving is expected to occur automatically
	}
	
	
	@Override
	public void deleteRow(int rowNum) {
		try (Connection conn = dataSource.getConnection();) { 
			if (conn == null) { 
				DatasetsLogger.getLogger().error("Failed to connect to database: {}", databaseSource.getDatabaseConnection().getUrl());
			} else {
				// A row number with no matching key is logged and nothing is deleted.
				PrimaryKeyValue key = DataSetDatabaseUtil.lookupKeyByRowNumber(conn, databaseSource, rowNum);
				if (key.isExists()) {
					DataSetDatabaseUtil.deleteRow(conn, databaseSource, key);
				} else {
					DatasetsLogger.getLogger().error("Failed to delete row: index could not be found");
				}
			}
		} catch (SQLException e) {
			DatasetsLogger.getLogger().error("Database exception encountered: {} - {}", e.getMessage(), e.getStackTrace());
		}
	}
	
	@Override
	public void changeColumnName(String oldColName, String newColName) throws DataSetException {
		
	}
	
	@Override
	public void addColumn(int i, String colName, List<String> values) throws DataSetException {
		
	}


	@Override
	public void deleteColumn(String colName) throws DataSetException {

	}

	@Override
	public void setColumnValue(int rowNum, String columnName, String value) throws DataSetException {

	}

	@Override
	public boolean encryptColumn(String colName, String password) throws DataSetException {
		return false;
	}

	@Override
	public boolean decryptColumn(String colName, String password) throws DataSetException {
		return false;
	}
	
	@Override
	public void addRow(int rowNum, List<String> values, boolean overwrite) {
		try (Connection conn = dataSource.getConnection();) {
			if (conn == null) {
				DatasetsLogger.getLogger().error("Failed to connect to database: {}", databaseSource.getDatabaseConnection().getUrl());
			} else {
				PrimaryKeyValue key = DataSetDatabaseUtil.lookupKeyByRowNumber(conn, databaseSource, rowNum);
				// With overwrite and an existing key the row is updated in place. Otherwise, rows
				// from that key onward are shifted down to free it before inserting, and a missing
				// key inserts directly.
				if (overwrite && key.isExists()) {
					DataSetDatabaseUtil.updateRow(conn, databaseSource, databaseMetadata, key, values);
				} else {
					if (key.isExists()) {
						DataSetDatabaseUtil.shiftDown(conn, databaseSource, databaseMetadata, key.getValue());
					}
					DataSetDatabaseUtil.insertRow(conn, databaseSource, databaseMetadata, key, values);
				}			
			} 
		} catch (SQLException e) {
			DatasetsLogger.getLogger().error("Database exception encountered: {} - {}", e.getMessage(), e.getStackTrace());
			// Unlike the other operations, failures here surface as IllegalStateException.
			throw new IllegalStateException(e);
		} catch (DataSetException e) {
			DatasetsLogger.getLogger().error("Failed to modify dataset: {} - {}", e.getMessage(), e.getStackTrace());
			throw new IllegalStateException(e);
		}
	}
	
	@Override
	public File close(boolean save, boolean keepTempFile, boolean reopen) throws DataSetException {
		//Changes are saved directly to the database no file is saved
		close();
		// No file is produced, so the flags are ignored and null is returned.
		return null;
	}
	@Override
	public List<DataSetRow> getRows(int start, int end, boolean maskEncrypted) {
		return getRows(start, end, maskEncrypted, null);
	}
}
