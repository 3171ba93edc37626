package com.talnoro.gotno.jdbc.fsm.handlers;

import com.talnoro.ghv.jdbc.common.VendorSupport;
import com.zaldarex.jdbc.config.DriverConfiguration;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Connection handler for a connection the application asked the driver for: the real connection is
 * made by the other registered drivers with the application's URL and properties.
 */
public class DriverConnectionHandler extends ConnectionHandler {

    private final Properties properties;

    public DriverConnectionHandler(String connectionURL, Properties properties) throws SQLException {
        super(connectionURL);
        // Null becomes empty properties, since they are handed to the drivers as the connection
        // info.
        this.properties = properties == null ? new Properties() : properties;
    }

    @Override
    protected Connection connectToRealDatabase() throws SQLException {
        // The application's URL and properties go to the other drivers unchanged.
        return connectThroughOtherDrivers(getConnectionURL(), properties);
    }

    /**
     * Connects to the configuration's simulation database with its user and password (left out when
     * empty) and makes its simulation schema the default.
     */
    @Override
    protected Connection connectToVirtualDatabase(DriverConfiguration configuration, boolean isOracleRecordingPollingMode)
            throws SQLException {
        // A fresh set: none of the application's properties reach the simulation database.
        Properties simulation = new Properties();
        // An empty user or password counts as unset, leaving the choice to the driver.
        if (configuration.getSimulationDBUsername() != null && !configuration.getSimulationDBUsername().isEmpty()) {
            simulation.setProperty("user", configuration.getSimulationDBUsername());
        }
        if (configuration.getSimulationDBPassword() != null && !configuration.getSimulationDBPassword().isEmpty()) {
            simulation.setProperty("password", configuration.getSimulationDBPassword());
        }
        Connection connection = connectThroughOtherDrivers(configuration.getSimulationDBUri(), simulation);
        VendorSupport vendorSupport = getSimulationVendorSupport(configuration);
        // When the URI is set, vendorSupportForURL never returns null, Default at worst. Without
        // schema support the configured schema is not applied here.
        if (configuration.getSimulationDBSchema() != null && vendorSupport.supportsSchemas()) {
            vendorSupport.setDefaultSchema(connection, configuration.getSimulationDBSchema());
        }
        return connection;
    }
}
