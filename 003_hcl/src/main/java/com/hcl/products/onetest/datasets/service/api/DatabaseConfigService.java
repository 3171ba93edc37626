/*
 * Looks up a project's stored database connections by id or by name and checks them before use. A
 * missing connection raises a 404 problem. A driver id that names none of the five vendors raises
 * a 400 problem. A hard validation also opens a pooled connection and tests it. executeCustomQuery
 * runs a caller's query inside the vendor's range-limited wrapper and returns the column
 * descriptors, one CSV line per row, and the source table when it can be parsed. Each query and
 * each hard validation builds its own data source and closes it before returning.
 */
package com.hcl.products.onetest.datasets.service.api;

import com.hcl.products.onetest.datasets.db.DataSetDatabaseUtil;
import com.hcl.products.onetest.datasets.model.databases.ColumnDescriptor;
import com.hcl.products.onetest.datasets.model.databases.DatabaseConnection;
import com.hcl.products.onetest.datasets.model.databases.DatabaseQuery;
import com.hcl.products.onetest.datasets.model.databases.DatabaseQueryResult;
import com.hcl.products.onetest.datasets.model.databases.vendor.DatabaseQueryUtil;
import com.hcl.products.onetest.datasets.model.databases.vendor.DatabaseVendor;
import com.hcl.products.onetest.datasets.model.databases.vendor.VendorDB2;
import com.hcl.products.onetest.datasets.model.databases.vendor.VendorH2;
import com.hcl.products.onetest.datasets.model.databases.vendor.VendorMySQL;
import com.hcl.products.onetest.datasets.model.databases.vendor.VendorOracle;
import com.hcl.products.onetest.datasets.model.databases.vendor.VendorPostgreSQL;
import com.hcl.products.onetest.datasets.model.errors.databases.DatabaseConnectionError;
import com.hcl.products.onetest.datasets.model.errors.databases.DatabaseQueryParsingError;
import com.hcl.products.onetest.datasets.model.errors.databases.DatabaseSQLError;
import com.hcl.products.onetest.datasets.service.persistence.IDatabaseConnectionService;
import com.hcl.products.onetest.datasets.util.ParseUtils;
import com.zaxxer.hikari.HikariDataSource;

import java.sql.Connection;
import java.sql.JDBCType;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Service;
import org.zalando.problem.Problem;
import org.zalando.problem.Status;

/**
 * The server's database connections: kept per project by {@link IDatabaseConnectionService}, their
 * driver id naming the vendor (its JDBC subprotocol, e.g. "postgresql" or "h2"). Under the "wb" profile
 * {@link DatabaseConfigServiceWB} takes its place.
 */
@Profile("!wb")
@Service
public class DatabaseConfigService implements IDatabaseConfigService {

	private static final Logger LOG = LoggerFactory.getLogger(DatabaseConfigService.class);

	/**
	 * Vendor lookup takes the first entry whose UUID equals the driver id, ignoring case, so the
	 * order here decides which vendor wins if two ever share an id.
	 */
	private static final List<DatabaseVendor> VENDORS = List.of(new VendorPostgreSQL(), new VendorH2(), new VendorMySQL(),
			new VendorDB2(), new VendorOracle());

	private final IDatabaseConnectionService connectionService;

	public DatabaseConfigService(IDatabaseConnectionService connectionService) {
		this.connectionService = connectionService;
	}

	@Override
	public DatabaseConnection lookupDatabaseConfig(String projectId, String userToken, String connectionId, boolean hardValidate) {
		// The NOT_FOUND check runs before validation, so a missing connection never reaches the
		// vendor lookup or the connection test.
		return validate(found(connectionService.findByProjectIdAndConnectionId(projectId, connectionId), projectId, connectionId), hardValidate);
	}

	@Override
	public DatabaseConnection lookupDatabaseConfigByName(String projectId, String userToken, String connectionName,
														 boolean hardValidate, boolean skipValidate) {
		DatabaseConnection dbConn = found(connectionService.findByProjectIdAndName(projectId, connectionName), projectId, connectionName);
		// skipValidate overrides hardValidate: when it is true, neither the vendor check nor the
		// connection test runs, so a connection with an unknown driver is returned as found.
		return skipValidate ? dbConn : validate(dbConn, hardValidate);
	}

	private static DatabaseConnection found(Optional<DatabaseConnection> dbConn, String projectId, String connection) {
		// The problem is only built when the Optional is empty; its message names both the
		// searched id or name and the project.
		return dbConn.orElseThrow(() -> Problem.valueOf(Status.NOT_FOUND,
				"Database connection [" + connection + "] was not found in project [" + projectId + "]."));
	}

	/**
	 * Its driver must name a known vendor; a hard validation also connects to the database.
	 */
	private DatabaseConnection validate(DatabaseConnection dbConn, boolean hardValidate) {
		// The vendor is resolved even for a soft validation, so an unknown driver fails with
		// BAD_REQUEST whether or not a connection is opened.
		DatabaseVendor vendor = selectDatabaseVendor(dbConn.getDriver());
		if (hardValidate) {
			// Try-with-resources closes the connection first and then the data source, so no pool
			// outlives the test.
			try (HikariDataSource dataSource = DataSetDatabaseUtil.buildDataSource(dbConn, vendor);
				 Connection conn = dataSource.getConnection()) {
				DataSetDatabaseUtil.testConnection(conn);
			} catch (SQLException e) {
				// A failure while opening the pool, getting the connection or testing it becomes a
				// DatabaseConnectionError carrying the connection's id.
				throw new DatabaseConnectionError(dbConn.getId(), e, LOG);
			}
		}
		return dbConn;
	}

	/**
	 * Runs the query for at most rowLimit rows; each row comes back as one CSV line.
	 */
	@Override
	public DatabaseQueryResult executeCustomQuery(DatabaseConnection dbConn, DatabaseQuery query, int rowLimit) {
		DatabaseVendor vendor = selectDatabaseVendor(dbConn.getDriver());
		try (HikariDataSource dataSource = DataSetDatabaseUtil.buildDataSource(dbConn, vendor);
			 Connection conn = dataSource.getConnection();
			 PreparedStatement stmt = conn.prepareStatement(
					 DatabaseQueryUtil.parameterizeStatementSelectAllFromSubQueryWithRange(vendor, query.getQuery()))) {
			// The placeholders produced by the parameterize call are bound here: a limit of
			// rowLimit starting at offset 0, so rowLimit 50 yields at most the first 50 rows.
			DatabaseQueryUtil.injectStatementSelectAllFromSubQueryWithRange(vendor, stmt, rowLimit, 0);
			try (ResultSet results = stmt.executeQuery()) {
				ResultSetMetaData rsmd = results.getMetaData();
				List<ColumnDescriptor> columns = new ArrayList<>();
				// JDBC column indexes start at 1, so the loop runs from 1 to the column count
				// inclusive.
				for (int i = 1; i <= rsmd.getColumnCount(); i++) {
					// JDBCType.valueOf throws IllegalArgumentException for a type code that is not
					// a standard JDBC type.
					columns.add(new ColumnDescriptor(rsmd.getColumnName(i), rsmd.getColumnTypeName(i),
							JDBCType.valueOf(rsmd.getColumnType(i)).getName()));
				}
				List<String> rows = new ArrayList<>();
				while (results.next()) {
					List<String> values = new ArrayList<>();
					for (int i = 1; i <= columns.size(); i++) {
						// SQL NULL is turned into an empty string, so a NULL and an empty text
						// value look the same in the returned row.
						values.add(Optional.ofNullable(results.getString(i)).orElse(""));
					}
					rows.add(ParseUtils.createString(values, ","));
				}
				String sourceTable;
				try {
					// The source table is best effort: a query the parser cannot read still
					// returns its rows, with a null source table.
					sourceTable = parseSourceTable(query.getQuery());
				} catch (DatabaseQueryParsingError e) {
					sourceTable = null;
				}
				return new DatabaseQueryResult(columns, rows, sourceTable);
			}
		} catch (SQLException e) {
			// Any SQLException from preparing, executing or reading the query is rethrown as a
			// DatabaseSQLError tagged with the connection id.
			throw new DatabaseSQLError(dbConn.getId(), e, LOG);
		}
	}

	@Override
	public DatabaseVendor selectDatabaseVendor(String driverId) {
		return VENDORS.stream().filter(vendor -> vendor.getUUID().equalsIgnoreCase(driverId)).findFirst()
				.orElseThrow(() -> Problem.valueOf(Status.BAD_REQUEST, "Unknown database driver [" + driverId + "]."));
	}

	@Override
	public String parseSourceTable(String query) {
		return DataSetDatabaseUtil.parseSourceTable(query);
	}
}
