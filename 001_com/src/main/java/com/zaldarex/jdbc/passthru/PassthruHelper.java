package com.zaldarex.jdbc.passthru;

import com.talnoro.ghv.jdbc.common.ConnectionHandlerInterface;
import com.talnoro.ghv.jdbc.common.VendorSupport;
import com.talnoro.ghv.jdbc.common.parser.ITableIdentifier4Vendor;
import com.zaldarex.jdbc.config.DriverConfiguration;

import java.sql.Connection;

/**
 * Decides which simulated statements go through to the real database: the work of issue 13 (simulation).
 */
public class PassthruHelper {

    private static final String ISSUE = "Passing simulated statements through to the real database is the work of issue 13 (simulation)";

    private final DriverConfiguration configuration;

    public PassthruHelper(DriverConfiguration configuration) {
        this.configuration = configuration;
    }

    public ITableIdentifier4Vendor parseSQL(ConnectionHandlerInterface handler, String sql) {
        throw new UnsupportedOperationException(ISSUE);
    }

    public boolean isPassthruRequired(Connection virtualConnection, VendorSupport simulationVendorSupport, String virtualSchema,
            ITableIdentifier4Vendor identifier) {
        throw new UnsupportedOperationException(ISSUE);
    }

    public boolean doPassthruForEmptyResultSets(ITableIdentifier4Vendor identifier) {
        throw new UnsupportedOperationException(ISSUE);
    }

    public String replaceTableNames(String sql, String tableName) {
        throw new UnsupportedOperationException(ISSUE);
    }
}
