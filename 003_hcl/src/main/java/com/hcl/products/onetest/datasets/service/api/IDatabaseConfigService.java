package com.hcl.products.onetest.datasets.service.api;

import com.hcl.products.onetest.datasets.model.databases.DatabaseConnection;
import com.hcl.products.onetest.datasets.model.databases.DatabaseQuery;
import com.hcl.products.onetest.datasets.model.databases.DatabaseQueryResult;
import com.hcl.products.onetest.datasets.model.databases.vendor.DatabaseVendor;

/**
 * Looks up, validates and queries database connections. The "wb" implementation rejects every call
 * with an error.
 */
public interface IDatabaseConfigService {

	/**
	 * Lookup database config by id, validate it
	 */
	public DatabaseConnection lookupDatabaseConfig(String projectId, String userToken, String connectionId,
												   boolean hardValidate);

	/**
	 * Lookup database config by name
	 */
	public DatabaseConnection lookupDatabaseConfigByName(String projectId, String userToken, String connectionName,
														 boolean hardValidate, boolean skipValidate);

	/**
	 * Execute custom query
	 */
	DatabaseQueryResult executeCustomQuery(DatabaseConnection dbConn, DatabaseQuery query, int rowLimit);

	/**
	 * Select database vendor based on driver id
	 */
	public DatabaseVendor selectDatabaseVendor(String driverId);
	/**
	 * Returns the source table named in the query string.
	 */
	public String parseSourceTable(String query);


}
