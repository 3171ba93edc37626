package com.zaldarex.jdbc;

import com.talnoro.gotno.jdbc.fsm.handlers.DataSourceConnectionHandler;
import com.zaldarex.jdbc.proxy.ProxyStrategyFactory;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.DataSource;
import javax.sql.StatementEvent;
import javax.sql.StatementEventListener;
import javax.sql.XADataSource;
import javax.transaction.xa.XAResource;

/**
 * A pooled connection made from the data source's bean properties. Its physical connections are
 * held by one connection handler; each getConnection gives a new proxy connection, and closing that
 * proxy hands the pooled connection back to the pool instead of closing the database connection.
 */
public abstract class AbstractPooledConnection implements javax.sql.PooledConnection {

    private static final Logger log = LoggerFactory.getLogger(AbstractPooledConnection.class.getName());

    private final LiveDataSourceHandler handler;
    /**
     * These are copy-on-write lists, so a listener can be added or removed while an event is sent.
     * Each loop sees a snapshot of the list.
     */
    private final List<ConnectionEventListener> connectionListeners = new CopyOnWriteArrayList<>();
    private final List<StatementEventListener> statementListeners = new CopyOnWriteArrayList<>();
    /**
     * Volatile because it is set when the real database is connected and read by
     * connectedXAResource, possibly on another thread.
     */
    private volatile XAResource xaResource;
    private volatile boolean closed;

    /**
     * @param liveDatabaseURL the URL of the real database, which keys the driver configuration
     * @param driverSettings the data source's bean properties, with the class of the real data source
     */
    protected AbstractPooledConnection(String liveDatabaseURL, String simulationDatabaseURL, String liveJNDIName,
            String simulationJNDIName, Properties driverSettings) throws SQLException {
        // The handler gets this object as its owner, so it can call back setXAResource and
        // proxyConnectionClosed.
        handler = new LiveDataSourceHandler(this, liveDatabaseURL, simulationDatabaseURL, liveJNDIName, simulationJNDIName,
                driverSettings);
    }

    /** The user and password for the real database, for the connections opened after this call. */
    public void setUsernameAndPassword(String username, String password) {
        handler.setUsernameAndPassword(username, password);
    }

    public void setXAResource(XAResource xaResource) {
        this.xaResource = xaResource;
    }

    /** The XA resource of the real database's XA connection, which is opened for it when needed. */
    protected XAResource connectedXAResource() throws SQLException {
        // This is called for its effect of connecting. An XA connect sets xaResource through
        // setXAResource; otherwise xaResource stays null.
        handler.getRealConnection();
        if (xaResource == null) {
            throw new SQLException("The live data source is not an XADataSource");
        }
        return xaResource;
    }

    @Override
    public Connection getConnection() throws SQLException {
        if (closed) {
            // SQLState 08003 means the connection does not exist.
            throw new SQLException("The pooled connection is closed", "08003");
        }
        // Each call gives a fresh proxy, and the handler keeps the latest one.
        Connection proxy = ProxyStrategyFactory.getStrategy().createConnection(handler);
        handler.setProxyConnection(proxy);
        return proxy;
    }

    @Override
    public void close() throws SQLException {
        // Marked closed first, so getConnection refuses even if closing the connections throws.
        closed = true;
        handler.closeConnections();
    }

    /** Tells the statement listeners that the application closed a prepared statement. */
    public void statementClosed(PreparedStatement statement) {
        StatementEvent event = new StatementEvent(this, statement);
        for (StatementEventListener listener : statementListeners) {
            listener.statementClosed(event);
        }
    }

    /**
     * Reached through the handler when the application closes a proxy. The listeners then take the
     * pooled connection back.
     */
    private void proxyConnectionClosed() {
        ConnectionEvent event = new ConnectionEvent(this);
        for (ConnectionEventListener listener : connectionListeners) {
            listener.connectionClosed(event);
        }
    }

    @Override
    public void addConnectionEventListener(ConnectionEventListener listener) {
        connectionListeners.add(listener);
    }

    @Override
    public void removeConnectionEventListener(ConnectionEventListener listener) {
        connectionListeners.remove(listener);
    }

    @Override
    public void addStatementEventListener(StatementEventListener listener) {
        statementListeners.add(listener);
    }

    @Override
    public void removeStatementEventListener(StatementEventListener listener) {
        statementListeners.remove(listener);
    }

    /**
     * Connects to the real database through an instance of the configured data source class, set up
     * from the bean properties; without a class, through the live JNDI name.
     */
    private static final class LiveDataSourceHandler extends DataSourceConnectionHandler {

        private final Properties settings;
        private javax.sql.XAConnection liveXAConnection;

        LiveDataSourceHandler(AbstractPooledConnection owner, String liveDatabaseURL, String simulationDatabaseURL, String liveJNDIName,
                String simulationJNDIName, Properties settings) throws SQLException {
            super(owner, liveDatabaseURL, simulationDatabaseURL, liveJNDIName, simulationJNDIName);
            this.settings = settings;
        }

        @Override
        protected Connection connectToRealDatabase() throws SQLException {
            Object className = settings.get(ConnectionPoolDataSource.DATA_SOURCE_CLASS);
            if (className == null || className.toString().trim().isEmpty()) {
                return super.connectToRealDatabase();
            }
            Object dataSource = newDataSource(className.toString().trim());
            // XA is used when the class is an XADataSource and either this object is an
            // XAConnection or the class cannot serve as a plain DataSource. A class that is both
            // serves XA only to XA owners.
            boolean xa = dataSource instanceof XADataSource && (owner instanceof javax.sql.XAConnection || !(dataSource instanceof DataSource));
            if (xa) {
                // The XA connection is kept so that closeConnections can close it.
                liveXAConnection = hasUserAndPassword ? ((XADataSource) dataSource).getXAConnection(username, password)
                        : ((XADataSource) dataSource).getXAConnection();
                owner.setXAResource(liveXAConnection.getXAResource());
                return liveXAConnection.getConnection();
            }
            if (!(dataSource instanceof DataSource)) {
                throw new SQLException(className + " is neither a DataSource nor an XADataSource");
            }
            return hasUserAndPassword ? ((DataSource) dataSource).getConnection(username, password)
                    : ((DataSource) dataSource).getConnection();
        }

        /** Closes the real XA connection too, when there is one. */
        @Override
        public synchronized void closeConnections() throws SQLException {
            // The handler's connections are closed first, then the XA connection they came from.
            super.closeConnections();
            if (liveXAConnection != null) {
                liveXAConnection.close();
                // Cleared so that a second close does nothing.
                liveXAConnection = null;
            }
        }

        @Override
        protected void proxyClosed() {
            owner.proxyConnectionClosed();
        }

        /**
         * A new instance of the class, with each setting given to the setter of its name (any case)
         * that takes its type; settings the class has no setter for are left out.
         */
        private Object newDataSource(String className) throws SQLException {
            Object dataSource;
            try {
                // The class needs an accessible no-argument constructor. Otherwise this is
                // reported as a SQLException.
                dataSource = Class.forName(className).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new SQLException("Cannot create the data source " + className, e);
            }
            for (Map.Entry<Object, Object> setting : settings.entrySet()) {
                String name = setting.getKey().toString();
                // These keys are for this driver, not for the real data source.
                if (ConnectionPoolDataSource.DATA_SOURCE_CLASS.equals(name) || ConnectionPoolDataSource.VIRTUAL_DB_PROPERTIES.equals(name)) {
                    continue;
                }
                Method setter = findSetter(dataSource.getClass(), name, setting.getValue());
                if (setter == null) {
                    // An unknown setting is only logged, never an error.
                    log.log(Level.DEBUG, "%s has no setter for %s", className, name);
                    continue;
                }
                try {
                    setter.invoke(dataSource, setting.getValue());
                } catch (ReflectiveOperationException e) {
                    throw new SQLException("Cannot set " + name + " on " + className, e);
                }
            }
            return dataSource;
        }

        private static Method findSetter(Class<?> type, String name, Object value) {
            for (Method method : type.getMethods()) {
                // The name is matched ignoring case, so "SERVERNAME" finds setServerName. The
                // first method that fits wins, in getMethods order.
                if (method.getName().equalsIgnoreCase("set" + name) && method.getParameterCount() == 1
                        && wrapper(method.getParameterTypes()[0]).isInstance(value)) {
                    return method;
                }
            }
            return null;
        }

        /**
         * Only int and boolean are mapped. Setters taking other primitives never fit a value.
         */
        private static Class<?> wrapper(Class<?> type) {
            if (type == int.class) {
                return Integer.class;
            }
            if (type == boolean.class) {
                return Boolean.class;
            }
            return type;
        }
    }
}
