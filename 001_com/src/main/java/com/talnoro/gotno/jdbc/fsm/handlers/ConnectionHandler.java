package com.talnoro.gotno.jdbc.fsm.handlers;

import com.talnoro.ghv.jdbc.common.ConnectionHandlerInterface;
import com.talnoro.ghv.jdbc.common.Mode;
import com.talnoro.ghv.jdbc.common.VendorSupport;
import com.zaldarex.jdbc.config.DriverConfiguration;
import com.zaldarex.jdbc.config.DriverConfigurationFactory;
import com.zaldarex.jdbc.config.DriverConfigurationListener;
import com.zaldarex.jdbc.proxy.ProxyStrategyFactory;
import com.zaldarex.vie.comms.logger.Logger.LogEvent;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Handles one application connection: it holds the configuration for the connection's URL, opens
 * the real and simulation connections the mode needs, and answers the calls made on the proxy
 * connection. Statement calls go to a {@link StatementHandler} each; the other calls go to the
 * connection of the current mode.
 */
public abstract class ConnectionHandler implements ConnectionHandlerInterface, InvocationHandler, DriverConfigurationListener {

    private static final Logger log = LoggerFactory.getLogger(ConnectionHandler.class.getName());

    /** Set while this thread opens a real or simulation connection, which the driver must not proxy. */
    private static final ThreadLocal<Boolean> opening = ThreadLocal.withInitial(() -> Boolean.FALSE);

    /** Vendor of the driver that accepts a URL, by URL. */
    private static final Map<String, VendorSupport> vendorByURL = new ConcurrentHashMap<>();

    private final String connectionURL;
    private final String key;
    /**
     * Written from the configuration agent and read without the lock; readers copy it to a local
     * once, so one call sees one configuration.
     */
    private volatile DriverConfiguration currentConfig;
    /**
     * Compared by identity in invoke; null once the application has closed the proxy.
     */
    private volatile Connection proxyConnection;
    /**
     * This field and the next three are only touched inside synchronized methods.
     */
    private Connection realConnection;
    private Connection virtualConnection;
    private DriverConfiguration virtualConnectionConfig;
    private VendorSupport realVendorSupport;
    /**
     * Null until worked out; once set, calculateDefaultSchemas keeps it.
     */
    private volatile String realDefaultSchema;
    private volatile String virtualDefaultSchema;

    /**
     * Registers for the configuration of the URL; the agent answers at once with the current one.
     */
    public ConnectionHandler(String connectionURL) throws SQLException {
        this.connectionURL = connectionURL;
        // The listener is registered under the canonical key, so the key must be set first. The
        // agent may call configurationUpdated before a subclass constructor has finished, so that
        // method must touch only fields of this class.
        this.key = VendorSupport.getCanonicalConnectionURL(connectionURL);
        DriverConfigurationFactory.getAgent().addListener(key, this);
    }

    /** Opens a new connection to the real database. */
    protected abstract Connection connectToRealDatabase() throws SQLException;

    /** Opens a new connection to the simulation database the configuration names. */
    protected abstract Connection connectToVirtualDatabase(DriverConfiguration configuration, boolean isOracleRecordingPollingMode)
            throws SQLException;

    @Override
    public void configurationUpdated(DriverConfiguration configuration) {
        currentConfig = configuration;
    }

    public DriverConfiguration getCurrentConfig() {
        return currentConfig;
    }

    /** True when statement events may be queued on the shared scheduler rather than sent at the end of each call. */
    public boolean allowsScheduler() {
        return true;
    }

    @Override
    public String getKey() {
        return key;
    }

    public String getConnectionURL() {
        return connectionURL;
    }

    public String getVirtualConectionURL() {
        DriverConfiguration config = currentConfig;
        return config == null ? null : config.getSimulationDBUri();
    }

    @Override
    public Mode getMode() {
        DriverConfiguration config = currentConfig;
        // With no configuration yet the connection is INACTIVE, and invoke sends its calls to the
        // real database.
        return config == null ? Mode.INACTIVE : config.getMode();
    }

    @Override
    public String getVirtualDBSchema() {
        DriverConfiguration config = currentConfig;
        return config == null ? null : config.getSimulationDBSchema();
    }

    @Override
    public int getMaxRowCount() {
        DriverConfiguration config = currentConfig;
        return config == null ? 0 : config.getMaxRowCount();
    }

    public boolean isRestricted() {
        DriverConfiguration config = currentConfig;
        return config != null && config.isRestricted();
    }

    public boolean simulateProcedures() {
        DriverConfiguration config = currentConfig;
        return config != null && config.isSimulateProcedures();
    }

    @Override
    public synchronized Connection getRealConnection() throws SQLException {
        // A closed real connection is replaced, so a dropped connection is reopened on the next
        // call.
        if (realConnection == null || realConnection.isClosed()) {
            realConnection = openReal();
            // A subclass may give null; that surfaces as SQLState 08001.
            if (realConnection == null) {
                throw new SQLException("Unable to create a connection to the real database for " + connectionURL, "08001");
            }
            // The vendor read from the open connection replaces any earlier answer taken from the
            // URL.
            realVendorSupport = VendorSupport.getVendorSupport(realConnection);
        }
        return realConnection;
    }

    /**
     * The simulation connection of the current configuration; a connection made for an earlier
     * configuration is closed and replaced.
     */
    @Override
    public synchronized Connection getVirtualConnection() throws SQLException {
        DriverConfiguration config = requireSimulationConfig();
        // Configurations are compared by identity, so any new configuration object, even an equal
        // one, replaces the connection.
        if (virtualConnection == null || virtualConnectionConfig != config || virtualConnection.isClosed()) {
            // If opening then fails, the old closed connection stays in place and the next call,
            // finding it closed, tries again.
            closeQuietly(virtualConnection);
            virtualConnection = openVirtual(config);
            virtualConnectionConfig = config;
        }
        return virtualConnection;
    }

    @Override
    public Connection getRealConnectionForWorker() throws SQLException {
        // Each call opens a new connection that this handler neither keeps nor closes; the caller
        // owns it.
        return openReal();
    }

    @Override
    public Connection getVirtualConnectionForWorker() throws SQLException {
        return openVirtual(requireSimulationConfig());
    }

    @Override
    public Connection getNonXAVirtualConnectionForWorker() throws SQLException {
        // Answers with the same plain connection.
        return getVirtualConnectionForWorker();
    }

    /**
     * True while this thread opens a handler's real or simulation connection: a data source may
     * reach the driver through DriverManager, and that connection must not be proxied again.
     */
    public static boolean isOpeningConnection() {
        return opening.get();
    }

    private Connection openReal() throws SQLException {
        // Reset to FALSE rather than restored, so opens on one thread must not nest.
        opening.set(Boolean.TRUE);
        try {
            return connectToRealDatabase();
        } finally {
            opening.set(Boolean.FALSE);
        }
    }

    private Connection openVirtual(DriverConfiguration config) throws SQLException {
        opening.set(Boolean.TRUE);
        try {
            return connectToVirtualDatabase(config, false);
        } finally {
            opening.set(Boolean.FALSE);
        }
    }

    private DriverConfiguration requireSimulationConfig() throws SQLException {
        DriverConfiguration config = currentConfig;
        // A configuration without a simulation URI is an error here, never a fallback to the real
        // database.
        if (config == null || config.getSimulationDBUri() == null) {
            throw new SQLException("No simulation database is configured for " + connectionURL);
        }
        return config;
    }

    /** The vendor of the real database: from its connection once open, else from the driver that accepts the URL. */
    public synchronized VendorSupport getRealVendorSupport() {
        if (realVendorSupport == null) {
            // The answer taken from the URL is kept until getRealConnection opens a connection and
            // reads the vendor from it.
            realVendorSupport = realConnection != null ? VendorSupport.getVendorSupport(realConnection) : vendorSupportForURL(connectionURL);
        }
        return realVendorSupport;
    }

    public VendorSupport getSimulationVendorSupport() {
        return getSimulationVendorSupport(currentConfig);
    }

    /** The vendor of the configuration's simulation database, or null when it names none. */
    public VendorSupport getSimulationVendorSupport(DriverConfiguration configuration) {
        // Also null when the configuration names no simulation URI.
        return configuration == null ? null : vendorSupportForURL(configuration.getSimulationDBUri());
    }

    /**
     * Works out, once, the schema each database gives unqualified names: the real database's
     * current schema, and the simulation schema of the configuration or else the simulation
     * database's current one.
     */
    public void calculateDefaultSchemas(VendorSupport realVendorSupport, VendorSupport simulationVendorSupport) throws SQLException {
        // Opens the real connection if none is open yet. A schema given earlier by setSchemaName
        // is kept.
        if (realDefaultSchema == null) {
            realDefaultSchema = realVendorSupport.getDefaultSchema(getRealConnection());
        }
        if (virtualDefaultSchema == null) {
            String configured = getVirtualDBSchema();
            // A configured schema wins, and then no simulation connection is opened; otherwise
            // getVirtualConnection throws when no simulation URI is set.
            virtualDefaultSchema = configured != null ? configured : simulationVendorSupport.getDefaultSchema(getVirtualConnection());
        }
    }

    @Override
    public String getRealDefaultSchema() {
        return realDefaultSchema;
    }

    public String getVirtualDefaultSchema() {
        return virtualDefaultSchema;
    }

    public void setProxyConnection(Connection proxyConnection) {
        this.proxyConnection = proxyConnection;
    }

    public Connection getProxyConnection() {
        return proxyConnection;
    }

    /** Counts a statement run on the connection; this handler keeps no such count. */
    public void addInvocation() {
    }

    /** Counts an observed statement and whether it was routed or recorded; this handler keeps no such counts. */
    public void addObservedResource() {
    }

    /**
     * No-op here; a subclass may keep the count.
     */
    public void incrementObservedRequestCount() {
    }

    public void incrementObservedRoutingCount() {
    }

    public void incrementObservedRecordingCount() {
    }

    /** Counts a statement the simulation database answered; this handler keeps no such count. */
    public void addStubInvocation() {
    }

    /** Counts a statement passed through to the real database; this handler keeps no such count. */
    public void addPassthroughInvocation() {
    }

    /** Whether the calling thread runs a learn action. */
    public boolean isLearnActionThread() {
        return StatementLearnAction.isLearnActionThread();
    }

    /** Sets the schema the real database gives unqualified names. */
    public void setSchemaName(String schemaName) {
        // When set before calculateDefaultSchemas, this value is the one kept.
        realDefaultSchema = schemaName;
    }

    @Override
    public void emitNotification(LogEvent.Level type, String message) {
        emitNotification(type, message, null, null);
    }

    @Override
    public void emitNotification(LogEvent.Level type, String message, Throwable thrown) {
        emitNotification(type, message, thrown, null);
    }

    @Override
    public void emitNotification(LogEvent.Level type, String message, Throwable thrown, String sql) {
        // Notifications carry the URL as the application gave it, while listeners are keyed by the
        // canonical form.
        DriverConfigurationFactory.getAgent().log(connectionURL, type, message, thrown, sql, null);
    }

    /**
     * Answers a call on the proxy connection. Once the proxy is closed (or replaced by a newer one)
     * it only answers close and isClosed.
     */
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // These four are answered before the closed check below, so they work on a closed proxy
        // too.
        switch (method.getName()) {
        case "close":
            // Closing an older proxy, or closing twice, does nothing.
            if (proxy == proxyConnection) {
                // Cleared before the connections are closed, so later calls see a closed proxy
                // even if closing throws.
                proxyConnection = null;
                proxyClosed();
            }
            return null;
        case "isClosed":
            // True for every proxy but the current one, and for all once none is current.
            return proxy != proxyConnection;
        case "isWrapperFor":
            // args[0] is the requested class; a class the proxy does not implement falls through
            // to the connection of the current mode.
            if (((Class<?>) args[0]).isInstance(proxy)) {
                return true;
            }
            break;
        case "unwrap":
            if (((Class<?>) args[0]).isInstance(proxy)) {
                return proxy;
            }
            break;
        default:
            break;
        }
        if (proxy != proxyConnection) {
            // SQLState 08003: the connection does not exist.
            throw new SQLException("Connection is closed", "08003");
        }
        // Calls that return a Statement or a subtype, such as prepareStatement, are not run on a
        // database connection here; the method and its arguments go to a new StatementHandler.
        if (Statement.class.isAssignableFrom(method.getReturnType())) {
            StatementHandler handler = new StatementHandler(this, method, args);
            Statement statement = ProxyStrategyFactory.getStrategy().createStatement(handler, method.getReturnType());
            // Set after creation, because the proxy statement is built around the handler.
            handler.setProxyStatement(statement);
            return statement;
        }
        // The mode is read on each call: anything but SIMULATE goes to the real database, and a
        // call such as setAutoCommit reaches only the connection of the mode at that moment.
        Connection target = getMode() == Mode.SIMULATE ? getVirtualConnection() : getRealConnection();
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            // Unwrapped so the caller sees the driver's own exception, not the reflection wrapper.
            throw e.getCause();
        }
    }

    /** The application closed the proxy connection: the real and simulation connections are closed. */
    protected void proxyClosed() throws SQLException {
        closeConnections();
    }

    /** Closes the real and simulation connections and stops listening for configuration. */
    public synchronized void closeConnections() throws SQLException {
        // Stops configuration updates first. The simulation connection closes quietly, while a
        // failure closing the real one is thrown.
        DriverConfigurationFactory.getAgent().removeListener(key, this);
        closeQuietly(virtualConnection);
        virtualConnection = null;
        Connection real = realConnection;
        // Cleared before close, so a failing close still leaves no reference and the next
        // getRealConnection opens afresh.
        realConnection = null;
        if (real != null) {
            real.close();
        }
    }

    private static void closeQuietly(Connection connection) {
        if (connection != null) {
            try {
                connection.close();
            } catch (SQLException e) {
                log.log(Level.DEBUG, e, "Failed to close connection");
            }
        }
    }

    /**
     * Connects through the registered drivers other than this one, in their order, so that the
     * proxy never answers its own connection.
     */
    protected static Connection connectThroughOtherDrivers(String url, Properties info) throws SQLException {
        SQLException failure = null;
        // Collections.list takes a snapshot of the registered drivers. A driver that does not
        // accept the URL returns null, and the next is tried.
        for (Driver driver : Collections.list(DriverManager.getDrivers())) {
            if (driver instanceof com.zaldarex.jdbc.Driver) {
                continue;
            }
            try {
                Connection connection = driver.connect(url, info);
                if (connection != null) {
                    return connection;
                }
            } catch (SQLException e) {
                // Only the first failure is kept, and it is thrown only if no driver gives a
                // connection.
                if (failure == null) {
                    failure = e;
                }
            }
        }
        if (failure != null) {
            throw failure;
        }
        // SQLState 08001: no connection could be made.
        throw new SQLException("No suitable driver found for " + url, "08001");
    }

    /** The vendor of the registered driver (other than this one) that accepts the URL; Default when none does. */
    protected static VendorSupport vendorSupportForURL(String url) {
        if (url == null) {
            // A null URL gives null, not Default.
            return null;
        }
        // Cached per URL for the life of the class, Default included, so a driver registered after
        // the first lookup does not change the answer.
        return vendorByURL.computeIfAbsent(url, u -> {
            for (Driver driver : Collections.list(DriverManager.getDrivers())) {
                try {
                    if (!(driver instanceof com.zaldarex.jdbc.Driver) && driver.acceptsURL(u)) {
                        return VendorSupport.getFromDriverClassName(driver.getClass().getName());
                    }
                } catch (SQLException e) {
                    // A driver that throws from acceptsURL is skipped.
                    log.log(Level.DEBUG, e, "Driver %s failed to answer for %s", driver, u);
                }
            }
            return VendorSupport.Default;
        });
    }
}
