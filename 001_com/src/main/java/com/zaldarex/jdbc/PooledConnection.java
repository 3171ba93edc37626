package com.zaldarex.jdbc;

import java.sql.SQLException;
import java.util.Properties;

/**
 * The pooled connection {@link ConnectionPoolDataSource} makes (it loads this class by name).
 */
public class PooledConnection extends AbstractPooledConnection {

    /**
     * ConnectionPoolDataSource loads this class by name, so renaming or moving it breaks that
     * lookup.
     */
    public PooledConnection(String liveDatabaseURL, String simulationDatabaseURL, String liveJNDIName, String simulationJNDIName,
            Properties driverSettings) throws SQLException {
        super(liveDatabaseURL, simulationDatabaseURL, liveJNDIName, simulationJNDIName, driverSettings);
    }
}
