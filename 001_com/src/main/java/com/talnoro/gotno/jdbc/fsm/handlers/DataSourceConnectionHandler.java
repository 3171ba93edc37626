/*
 * Supplies the two connections a ConnectionHandler needs when the application reaches the database
 * through a JNDI-bound DataSource or XADataSource. connectToRealDatabase looks up realJNDIName and
 * opens a connection, using the credentials from setUsernameAndPassword if they were set.
 * connectToVirtualDatabase chooses between a direct driver connection (setupDirectConnection) and
 * a lookup of virtualJNDIName (setupJNDIConnection). It then aligns the connection's default
 * schema with the configured simulation schema. Whenever an XAConnection is used, its XAResource
 * is handed to the owning pooled connection, and the XAConnection is closed together with its
 * logical connection. Failures are logged, sent through emitNotification and rethrown as
 * SQLException.
 */
package com.talnoro.gotno.jdbc.fsm.handlers;

import com.talnoro.ghv.jdbc.common.DriverConstants;
import com.talnoro.ghv.jdbc.common.VendorSupport;
import com.zaldarex.jdbc.AbstractPooledConnection;
import com.zaldarex.jdbc.config.DriverConfiguration;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Properties;

import javax.naming.InitialContext;
import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.DataSource;
import javax.sql.XAConnection;
import javax.sql.XADataSource;

/**
 * Connection handler on a DataSource or an XADataSource.
 *
 */
public class DataSourceConnectionHandler extends ConnectionHandler
{
    private static final Logger                          logger                = LoggerFactory.getLogger(DataSourceConnectionHandler.class.getName());

    /** The owning pooled connection */
    protected final AbstractPooledConnection             owner;

    /** The Simulation Connection URL. */
    private final String                                 simulationConnectionURL;

    /** The original JNDI Name */
    private final String                                 realJNDIName;

    /** The virtual JNDI name. */
    private final String                                 virtualJNDIName;

    /** Has username and password. */
    protected boolean                                    hasUserAndPassword = false;

    /** The username. */
    protected String                                     username;

    /** The password. */
    protected String                                     password;

    /**
     * @param owner
     *            The owning pooled connection
     * @param connectionURL
     *            The URL for the connection
     * @param simulationConnectionURL
     *            The Simulation Connection URL
     * @param realJNDIName
     *            The name to use to locate the real DataSource
     * @param virtualJNDIName
     *            The virtual JNDI name.
     */
    public DataSourceConnectionHandler(  final AbstractPooledConnection owner
                                       , final String connectionURL
                                       , final String simulationConnectionURL
                                       , final String realJNDIName
                                       , final String virtualJNDIName)
    throws SQLException
    {
        super(connectionURL);

        this.owner = owner;
        this.simulationConnectionURL = simulationConnectionURL;
        this.realJNDIName = realJNDIName;
        this.virtualJNDIName = virtualJNDIName;
    }

    /**
     * Takes effect only for connections made after the call. Once the flag is set,
     * connectToRealDatabase passes these credentials, and setupJNDIConnection may pass the
     * simulation credentials instead of using the no-argument calls. Nothing clears the flag, and
     * passing nulls still counts as set.
     */
    public void setUsernameAndPassword(String username, String password)
    {
        this.hasUserAndPassword = true;
        this.username = username;
        this.password = password;
    }

    /**
    * Attempts to connect to the real database.
    */
    @Override
    protected Connection connectToRealDatabase() throws SQLException
    {
        logger.log(Level.DEBUG, "connectToRealDatabase");

        Connection result = null;

        try
        {
            InitialContext iCtx = new InitialContext();
            // The looked-up object is tried first as a DataSource, and only if that cast throws is
            // it treated as an XADataSource. An object that is neither makes the second cast
            // throw, and the outer catch turns that into an SQLException.
            Object ds = iCtx.lookup(realJNDIName);
            DataSource dataSource = null;
            XADataSource xaDataSource = null;

            try
            {
                dataSource = (DataSource) ds;
            }
            catch (ClassCastException ex)
            {
                xaDataSource = (XADataSource) ds;
            }

            // If the lookup returned null, both casts succeed with null, neither branch runs, and
            // null is returned.
            if (dataSource != null)
            {
                if (this.hasUserAndPassword)
                    result = dataSource.getConnection(this.username, this.password);
                else
                    result = dataSource.getConnection();
            }
            else if (xaDataSource != null)
            {
                if (this.hasUserAndPassword)
                {
                    XAConnection xaConnection =
                        xaDataSource.getXAConnection(this.username, this.password);
                    // The listener is attached before the logical connection is handed out, so
                    // closing that connection also closes this XAConnection. The owner then
                    // receives the matching XAResource.
                    closeWithLogicalConnection(xaConnection);

                    result = xaConnection.getConnection();

                    this.owner.setXAResource(xaConnection.getXAResource());
                }
                else
                {
                    XAConnection xaConnection = xaDataSource.getXAConnection();
                    closeWithLogicalConnection(xaConnection);

                    result = xaConnection.getConnection();

                    this.owner.setXAResource(xaConnection.getXAResource());
                }
            }
        }
        catch (Exception e)
        {
            // Any failure, including a failed lookup or cast, is logged, reported as an error
            // notification and rethrown as an SQLException with the original exception as its
            // cause.
            logger.log(Level.ERROR, e, "Caught exception");
            this.emitNotification(
                DriverConstants.LOG_ERROR_TYPE,
                "Unable to create a connection to the real database",
                e);
               SQLException ex = new SQLException("Unable to create a connection to the real database");
            ex.initCause(e);
            throw ex;
        }

        logger.log(Level.DEBUG, "result %s", result);
        return result;
    }

    /**
    * Attempts to connect to the virtual database.
    */
    @Override
    protected Connection
        connectToVirtualDatabase(
            DriverConfiguration urlParser,
            boolean isOracleRecordingPollingMode) throws SQLException
    {
        logger.log(Level.DEBUG, "connectToVirtualDatabase");

        Connection result = null;

        // All simulation settings come from the parsed driver configuration, not from this
        // handler's fields.
        VendorSupport localVendorSupport = this.getSimulationVendorSupport(urlParser);
        String virtualDatabaseUrl = urlParser.getSimulationDBUri();
        String simulationUsername = urlParser.getSimulationDBUsername();
        String simulationPassword = urlParser.getSimulationDBPassword();

        // A direct driver connection is used for Derby, for Oracle only in recording polling mode,
        // and whenever a subclass forces it through forceDirectConnectionForVirtualDB. Every other
        // case goes through the virtual JNDI data source.
        if (VendorSupport.Derby.equals(localVendorSupport) ||
            (VendorSupport.Oracle.equals(localVendorSupport) &&
             isOracleRecordingPollingMode) ||
            this.forceDirectConnectionForVirtualDB())
        {
            result =
                this.setupDirectConnection(
                    localVendorSupport,
                    virtualDatabaseUrl,
                    simulationUsername,
                    simulationPassword);

            // On the direct path the default schema is set unconditionally, with no comparison and
            // no warning.
            if (localVendorSupport != null && localVendorSupport.supportsSchemas())
            {
                localVendorSupport.setDefaultSchema(result, urlParser.getSimulationDBSchema());
            }
        }
        else
        {
            result =
                this.setupJNDIConnection(
                    virtualDatabaseUrl,
                    simulationUsername,
                    simulationPassword);

            if (localVendorSupport != null && localVendorSupport.supportsSchemas())
            {
                // Warn when the data source's default schema differs from the
                // required simulation schema, then override it on this connection.
                String required = urlParser.getSimulationDBSchema();
                String configured = localVendorSupport.getDefaultSchema(result);
                // The comparison is case-sensitive. A configured "app" against a required "APP"
                // therefore still warns and resets the schema.
                if (required.equals(configured) == false)
                {
                    logger.log(Level.WARNING, "The schema setting on the simulation database is out of sync with tester. Current %s, Required %s", configured, required);
                    String messageCode =
                        MessageFormat.format("The simulation database schema does not match the default schema for the simulation data source. Please update the data source with jndi name ''{0}'' to use schema ''{1}'', and/or use Integration Tester to re-enable database simulation for this datasource.",
                                             this.virtualJNDIName, required);
                    this.emitNotification(DriverConstants.LOG_WARN_TYPE, messageCode);
                    localVendorSupport.setDefaultSchema(result, urlParser.getSimulationDBSchema());
                }
            }
        }

        logger.log(Level.DEBUG, "result %s", result);
        return result;
    }

    /**
     * Subclasses can override this hook. Returning true sends every vendor through
     * setupDirectConnection, which loads the driver class named by the VendorSupport.
     */
    protected boolean forceDirectConnectionForVirtualDB()
    {
        return false;
    }

    /**
     * Opens the simulation connection from the data source bound to virtualJNDIName. It either
     * returns a non-null connection or throws.
     */
    private Connection setupJNDIConnection(
            String virtualDatabaseUrl,
            String simulationUsername,
            String simulationPassword)   throws SQLException
    {
        // If the stored simulation URL is null or empty, this check is skipped. Otherwise it must
        // equal the URL now configured; for example, a stored "jdbc:a" against a configured
        // "jdbc:b" throws before any lookup.
        if (this.simulationConnectionURL != null &&
            !"".equals(this.simulationConnectionURL) &&
            !virtualDatabaseUrl.equals(this.simulationConnectionURL))
        {
            String messageCode =
                "The simulation database settings have changed. To update this server with the new settings please " +
                "use Integration Tester to re-enable database simulation for this datasource.";
            logger.log(Level.ERROR, messageCode);
            this.emitNotification(DriverConstants.LOG_ERROR_TYPE, messageCode);

            throw new SQLException(messageCode);
        }

        Connection result = null;
        Exception lastException = null;

        try
        {
            // The lookup goes through the overridable getDataSource.
            Object ds = this.getDataSource();

            // Simulation credentials are passed only when credentials were supplied for this
            // handler and the simulation user name is non-empty. Otherwise the no-argument calls
            // are used.
            if (this.hasUserAndPassword &&
                simulationUsername != null &&
                simulationUsername.length() > 0)
            {
                if (ds instanceof DataSource)
                {
                    result =
                        ((DataSource) ds).getConnection(
                                simulationUsername,
                                simulationPassword);
                }
                else if (ds instanceof XADataSource)
                {
                    XADataSource xaDataSource = (XADataSource) ds;
                    XAConnection xaConnection =
                        xaDataSource.getXAConnection(
                                simulationUsername,
                                simulationPassword);
                    closeWithLogicalConnection(xaConnection);

                    result = xaConnection.getConnection();
                    this.owner.setXAResource(xaConnection.getXAResource());
                }
            }
            else
            {

                if (ds instanceof DataSource)
                {
                    result = ((DataSource) ds).getConnection();
                }
                else if (ds instanceof XADataSource)
                {
                    XADataSource xaDataSource = (XADataSource) ds;
                    XAConnection xaConnection = xaDataSource.getXAConnection();
                    closeWithLogicalConnection(xaConnection);

                    result = xaConnection.getConnection();
                    this.owner.setXAResource(xaConnection.getXAResource());
                }
            }
        }
        catch (Exception e)
        {
            // Failures are held rather than thrown, so an exception and a looked-up object of
            // neither type both end in the same error path below.
            lastException = e;
        }

        // A null result covers both a caught exception and a looked-up object that is neither a
        // DataSource nor an XADataSource. In the latter case the SQLException has no cause.
        if (result == null)
        {
            String messageCode =
                "Connection failed for \"" +
                    this.getConnectionURL() +
                    "\" (mapped to a simulation connection with JNDI name \"" +
                    this.virtualJNDIName +
                    "\"). If the simulation simulation database settings have changed please use Integration Tester to re-enable database simulation for this datasource.";
            logger.log(Level.ERROR, messageCode);
            this.emitNotification(
                DriverConstants.LOG_ERROR_TYPE,
                messageCode,
                lastException);

            SQLException ex = new SQLException(messageCode);

            if (lastException != null)
            {
                ex.initCause(lastException);
            }

            throw ex;
        }

        return result;
    }

    /**
     * Closes the XA connection when its logical connection is closed, so the physical connection
     * is not left open.
     */
    private static void closeWithLogicalConnection(final XAConnection xaConnection)
    {
        // Only connectionClosed acts. A failure to close is logged at debug level and otherwise
        // ignored, and errors reported through connectionErrorOccurred do nothing.
        xaConnection.addConnectionEventListener(new ConnectionEventListener()
        {
            @Override
            public void connectionClosed(ConnectionEvent event)
            {
                try
                {
                    xaConnection.close();
                }
                catch (SQLException e)
                {
                    logger.log(Level.DEBUG, e, "Failed to close XA connection");
                }
            }

            @Override
            public void connectionErrorOccurred(ConnectionEvent event)
            {
            }
        });
    }

    /**
     * Protected so subclasses can supply the virtual data source another way. Each call creates a
     * new InitialContext and repeats the lookup.
     */
    protected Object getDataSource() throws Exception
    {
        InitialContext iCtx = new InitialContext();
        return iCtx.lookup(this.virtualJNDIName);
    }

    /**
     * Create a direct connection to the non-production database.
     *
     * @param vendorSupport       The vendor support supplying the driver class name.
     * @param virtualDatabaseUrl  The simulation database URL.
     * @param simulationUsername  The simulation database user name.
     * @param simulationPassword  The simulation database password.
     *
     * @return The connection.
     *
     * @throws SQLException  if a database access error occurs.
     */
    private Connection setupDirectConnection(VendorSupport          vendorSupport,
            String    virtualDatabaseUrl,
            String    simulationUsername,
            String    simulationPassword)
    throws SQLException
    {
        // Only non-empty credentials go into the properties, so empty values leave user and
        // password unset for the driver.
        Properties properties = new Properties();

        if (simulationUsername != null && simulationUsername.length() > 0)
        {
            properties.setProperty("user", simulationUsername);
        }

        if (simulationPassword != null && simulationPassword.length() > 0)
        {
            properties.setProperty("password", simulationPassword);
        }

        Connection result = null;
        Exception lastException = null;

        try
        {
            // The vendor's driver class is instantiated and called directly, so DriverManager and
            // its registered-driver order play no part in this connection.
            Class<?> driverClass = Class.forName(vendorSupport.getDriverClassName());
            java.sql.Driver driver = (java.sql.Driver) driverClass.newInstance();

            // Under the JDBC contract, connect returns null when the driver does not accept the
            // URL. That case falls into the failure branch below with no cause attached.
            result = driver.connect(virtualDatabaseUrl, properties);
        }
        catch(Exception e)
        {
            lastException = e;
        }

        if (result == null)
        {
            String messageCode =
                "Connection failed for \"" + this.getConnectionURL() + "\" (mapped to a database at URL \"" + virtualDatabaseUrl + "\").";
            logger.log(Level.ERROR, messageCode);
            this.emitNotification(DriverConstants.LOG_ERROR_TYPE, messageCode, lastException);

            SQLException ex = new SQLException(messageCode);

            if (lastException != null)
                ex.initCause(lastException);

            throw ex;
        }

        return result;
    }

    /**
    * Don't allow this handler to schedule itself for close.
    */
    @Override
    public boolean allowsScheduler() { return false; }

    /**
     * Returns the pooled connection that the XA paths above give their XAResource to.
     */
    public AbstractPooledConnection getPooledConnection()
    {
       return owner;
    }

}
