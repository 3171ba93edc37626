package com.zaldarex.jdbc;

import java.sql.SQLException;
import java.util.Properties;

import javax.transaction.xa.XAResource;

/**
 * A pooled connection that takes part in distributed transactions through the real database's XA resource.
 */
public abstract class AbstractXAConnection extends AbstractPooledConnection implements javax.sql.XAConnection {

    /**
     * Protected, so only concrete subclasses such as XAConnection, which XADataSource loads by
     * name, are ever made.
     */
    protected AbstractXAConnection(String liveDatabaseURL, String simulationDatabaseURL, String liveJNDIName, String simulationJNDIName,
            Properties driverSettings) throws SQLException {
        super(liveDatabaseURL, simulationDatabaseURL, liveJNDIName, simulationJNDIName, driverSettings);
    }

    @Override
    public XAResource getXAResource() throws SQLException {
        // Hands out the XA resource of the connection this pooled connection wraps, so a
        // transaction manager enlists that resource in the global transaction.
        return connectedXAResource();
    }
}
