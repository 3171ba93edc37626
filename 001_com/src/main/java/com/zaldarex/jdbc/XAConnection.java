package com.zaldarex.jdbc;

import java.sql.SQLException;
import java.util.Properties;

/**
 * The XA connection {@link XADataSource} makes (it loads this class by name).
 */
public class XAConnection extends AbstractXAConnection {

    /**
     * XADataSource loads this class by name, so renaming or moving it breaks that lookup.
     */
    public XAConnection(String liveDatabaseURL, String simulationDatabaseURL, String liveJNDIName, String simulationJNDIName,
            Properties driverSettings) throws SQLException {
        super(liveDatabaseURL, simulationDatabaseURL, liveJNDIName, simulationJNDIName, driverSettings);
    }
}
