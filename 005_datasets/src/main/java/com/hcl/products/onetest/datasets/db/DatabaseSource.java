/*
 * Wraps a database connection, its vendor and a data selector as a data set source. The
 * constructor rejects a connection that lacks a URL or driver, and the source's identity is built
 * from the connection's id and URL.
 */
package com.hcl.products.onetest.datasets.db;

import com.hcl.products.onetest.datasets.DataSetException;
import com.hcl.products.onetest.datasets.DatasetSource;
import com.hcl.products.onetest.datasets.model.databases.DatabaseConnection;
import com.hcl.products.onetest.datasets.model.databases.vendor.DatabaseVendor;

public class DatabaseSource implements DatasetSource {

	String id;
	DatabaseVendor vendor;
	DatabaseConnection dbConn;
	DataSelector dataSelector;

	public DatabaseSource(DatabaseVendor vendor, DatabaseConnection dbConn, DataSelector dataSelector) throws DataSetException {
		this.vendor = vendor;
		this.dbConn = dbConn;
		this.dataSelector = dataSelector;

		// The check runs after the fields are assigned, but a failure still throws, so no
		// half-built source escapes; a null dbConn fails here with a NullPointerException.
		if (dbConn.getUrl() == null || dbConn.getDriver() == null) {
			throw new DataSetException("Invalid database source", "Database connection parameters cannot be null");
		}
	}

	@Override
	public String getId() {
		// For example, a connection with id "db1" and URL "jdbc:x" yields "db1-jdbc:x".
		return this.dbConn.getId() + "-" + this.dbConn.getUrl();
	}

	public DatabaseVendor getVendor() {
		return vendor;
	}

	public DatabaseConnection getDatabaseConnection() {
		return this.dbConn;
	}

	public DataSelector getDataSelector() {
		return this.dataSelector;
	}
}
