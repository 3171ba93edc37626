/*
 * Stands in for the database configuration service when the "wb" Spring profile is active. Every
 * operation of IDatabaseConfigService throws InternalServerError with the same message, so
 * database-backed datasets fail at once rather than reaching a connection lookup, query or vendor
 * selection.
 */
package com.hcl.products.onetest.datasets.service.api;

import com.hcl.products.onetest.datasets.model.databases.DatabaseConnection;
import com.hcl.products.onetest.datasets.model.databases.DatabaseQuery;
import com.hcl.products.onetest.datasets.model.databases.DatabaseQueryResult;
import com.hcl.products.onetest.datasets.model.databases.vendor.DatabaseVendor;
import com.hcl.products.onetest.datasets.model.errors.InternalServerError;

import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Service;

@Profile("wb")
@Service
public class DatabaseConfigServiceWB implements IDatabaseConfigService {

	/**
	 * This is the shared message for every rejected call, so a caller catching InternalServerError
	 * sees the same text whichever method it invoked.
	 */
	public static final String DATABASE_INVALID_MODE = "Database datasets are not supported in workbench mode";

	@Override
	public DatabaseConnection lookupDatabaseConfig(String projectId, String userId, String connectionId, boolean hardValidate) {
		throw new InternalServerError(DATABASE_INVALID_MODE);
	}

	@Override
	public DatabaseConnection lookupDatabaseConfigByName(String projectId, String userId, String connectionName, boolean hardValidate, boolean skipValidate) {
		throw new InternalServerError(DATABASE_INVALID_MODE);
	}

	@Override
	public DatabaseQueryResult executeCustomQuery(DatabaseConnection dbConn, DatabaseQuery query, int rowLimit) {
		throw new InternalServerError(DATABASE_INVALID_MODE);
	}

	@Override
	public DatabaseVendor selectDatabaseVendor(String driverId) {
		throw new InternalServerError(DATABASE_INVALID_MODE);
	}

	@Override
	public String parseSourceTable(String query) {
		throw new InternalServerError(DATABASE_INVALID_MODE);	}
}
