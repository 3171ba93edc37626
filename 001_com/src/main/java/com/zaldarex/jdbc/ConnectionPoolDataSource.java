/*
 * Collects data source configuration from bean-style setters and, on each request, builds a pooled
 * connection by reflectively loading com.zaldarex.jdbc.PooledConnection. Its constructor gets the
 * live and simulation URLs, the live and simulation JNDI names and the shared driverSettings. The
 * four URL/JNDI fields are held separately, while every other setter writes a key into
 * driverSettings, so several alias setters land on the same key and the last call wins.
 * checkConfiguration must pass before any connection is built, and reflection failures surface as
 * SQLException with the original cause attached. The constructor lookup is cached in a static
 * field shared by all instances.
 */
package com.zaldarex.jdbc;

import com.talnoro.gotno.jdbc.DriverRegistrationHook;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;

import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;

@SuppressWarnings({ "nls", "unchecked" })
public class ConnectionPoolDataSource implements javax.sql.ConnectionPoolDataSource {

	// Key in driverSettings for the data source class name; checkConfiguration accepts a non-blank
	// value here in place of a live JNDI name.
	public static final String DATA_SOURCE_CLASS = "dataSourceClass";
	// Key in driverSettings under which setVirtualDBProperties stores its string unchanged.
	public static final String VIRTUAL_DB_PROPERTIES = "virtualDBProperties";
	
	private static final Logger log= LoggerFactory.getLogger(ConnectionPoolDataSource.class.getName());

	// Shared by all instances; resolved lazily by reflection on first use.
	private static Constructor<?> constructor = null;

	protected String liveDatabaseURL;
	protected String simulationDatabaseURL;
	protected String liveJNDIName;
	protected String simulationJNDIName;
	// Settings handed to each new connection's constructor; this class passes the same instance
	// every time rather than a copy. Because Properties is a Hashtable, put throws
	// NullPointerException for a null value, and non-String values such as Integer or Boolean are
	// kept as objects, so getProperty returns null for those keys.
	protected final Properties driverSettings = new Properties();
	private PrintWriter writer = null;
	private int timeout = 0;

	public synchronized void setLiveDatabaseURL(String liveDatabaseURL) {
		log.log(Level.DEBUG, "setLiveDatabaseURL %s", liveDatabaseURL);
		this.liveDatabaseURL = liveDatabaseURL;
	}
	
	public synchronized void setSimulationDatabaseURL(String simulationDatabaseURL) {
		log.log(Level.DEBUG, "setSimulationDatabaseURL %s", simulationDatabaseURL);
		this.simulationDatabaseURL = simulationDatabaseURL;
	}

	public synchronized void setLiveJNDIName(String liveJNDIName) {
		log.log(Level.DEBUG, "setLiveJNDIName %s", liveJNDIName);
		this.liveJNDIName = liveJNDIName;
	}
	
	public synchronized void setSimulationJNDIName(String simulationJNDIName) {
		log.log(Level.DEBUG, "setSimulationJNDIName %s", simulationJNDIName);
		this.simulationJNDIName = simulationJNDIName;
	}

	// Fails unless dataSourceClass or liveJNDIName holds a non-blank value, and liveDatabaseURL is
	// neither null nor "". For example, with dataSourceClass unset and liveJNDIName set to "  ",
	// the first test fails because the name is trimmed before its length is checked. The URL is
	// not trimmed, so only null and "" are refused.
	protected void checkConfiguration() throws SQLException {
		String dataSourceClassName = (String) driverSettings.get(DATA_SOURCE_CLASS);
		if ((dataSourceClassName == null || dataSourceClassName.trim().length() == 0) &&
				(liveJNDIName == null || liveJNDIName.trim().length() == 0)) {
			throw new SQLException("Missing property for either 'liveJNDIName' (existing data source name) or 'dataSourceClass' (DataSource class). " +
					"Define one of these values using a custom property on the data source");
		}

		if (liveDatabaseURL == null || "".equals(liveDatabaseURL)) {
			throw new SQLException("Missing property 'liveDatabaseURL' for data source. " +
					"Define the value using a 'liveDatabaseURL' custom property on the data source");
		}
		// Reached only after both checks pass; the hook is run with false here, whereas the
		// Driver's static block passes true unless a system property says "false".
		DriverRegistrationHook.registerDriver(false);
	}

	// Validates the configuration, then instantiates the connection class with the five current
	// settings, so each call returns a new object. Any exception from loading, constructor lookup,
	// construction or the cast is rewrapped as an SQLException that carries the original message
	// and cause.
	@Override
	public javax.sql.PooledConnection getPooledConnection() throws SQLException {
		log.log(Level.DEBUG, "Building pooled connection");
		checkConfiguration();
		
		AbstractPooledConnection ret = null;
		try {
			// Cache the constructor for efficiency
			if (constructor == null) {
				// The class is resolved through the loader that loaded this class, and the
				// resulting constructor is then reused by every instance.
				Class<?> clazz = getClass().getClassLoader().loadClass("com.zaldarex.jdbc.PooledConnection");
				constructor = clazz.getConstructor( new Class[] {  String.class, String.class, String.class, String.class, Properties.class } );
			}
			// Argument order must match the five-parameter signature looked up above. The
			// simulation URL and simulation JNDI name may still be null here, since
			// checkConfiguration does not require them.
			ret = (AbstractPooledConnection)constructor.newInstance( new Object[] { liveDatabaseURL, simulationDatabaseURL, liveJNDIName, simulationJNDIName, driverSettings } );

		} catch (Exception e) {
			SQLException ex = new SQLException(e.getMessage());
			ex.initCause(e);
			throw ex;
		}

		log.log(Level.DEBUG, "Built connection %s", ret);
		return ret;
	}

	/**
	 * @param user user
	 * @param password password
	 * @see javax.sql.ConnectionPoolDataSource#getPooledConnection(java.lang.String, java.lang.String)
	 * @return javax.sql.PooledConnection
	 * @throws SQLException SQLException
	 */
	@Override
	public javax.sql.PooledConnection getPooledConnection(String user, String password) throws SQLException {

		log.log(Level.DEBUG, "Building pooled connection for user %s", user);
		checkConfiguration();
		// Builds through the no-argument overload, which runs checkConfiguration again, then
		// attaches the given credentials to the new connection; the "user" and "password" entries
		// in driverSettings are left as they were.
		AbstractPooledConnection ret = (AbstractPooledConnection)getPooledConnection();
		ret.setUsernameAndPassword(user, password);
		log.log(Level.DEBUG, "Built connection %s", ret);

		return ret;
	}

	/*
	 * The remaining setters record their values in the driver settings that
	 * are handed to the connection when it is created.
	 */

	public synchronized void setDataSourceClass(String dataSourceClass) {
		// Stored as given; checkConfiguration trims it only for its emptiness test. As with every
		// setter that writes driverSettings, a null argument makes put throw NullPointerException,
		// so no key can be cleared this way.
		driverSettings.put(DATA_SOURCE_CLASS, dataSourceClass);
	}

	public synchronized void setVirtualDBProperties(String virtualDBProperties) {
		driverSettings.put(VIRTUAL_DB_PROPERTIES, virtualDBProperties);
	}

	// Implementation of javax.sql.CommonDataSource
	// ========================================================================

	@Override
	public PrintWriter getLogWriter() throws SQLException {
		log.log(Level.DEBUG, "getLogWriter %s", writer);
		return writer;
	}

	@Override
	public void setLogWriter(PrintWriter out) throws SQLException {
		log.log(Level.DEBUG, "setLogWriter %s", out);
		this.writer = out;
	}

	@Override
	public void setLoginTimeout(int seconds) throws SQLException {
		log.log(Level.DEBUG, "setLoginTimeout %s", seconds);
		this.timeout = seconds;
	}

	@Override
	public int getLoginTimeout() throws SQLException {
		log.log(Level.DEBUG, "getLoginTimeout %s", timeout);
		return timeout;
	}

	// Returns false for every interface, consistent with unwrap, which refuses every type.
	public boolean isWrapperFor(Class<?> iface) {

		log.log(Level.DEBUG, "isWrapperFor %s", iface);
		return false;
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {

		throw new SQLException("This class is not a wrapper");
	}




	// An implementation of methods that might be needed to work with any 
	// datasource.
	// ========================================================================

	public synchronized void setDatabaseName(String databaseName) {
		// Shares the "databaseName" key with setDatabase, so whichever of the two runs last
		// determines the stored value.
		driverSettings.put("databaseName", databaseName);
	}

	public synchronized void setDataSourceName(String dataSourceName) {
		driverSettings.put("dataSourceName", dataSourceName);
	}

	public synchronized void setDescription(String description) {
		driverSettings.put("description", description);
	}

	public synchronized void setNetworkProtocol(String networkProtocol) {
		driverSettings.put("networkProtocol", networkProtocol);
	}

	public synchronized void setPassword(String password) {
		driverSettings.put("password", password);
	}

	public synchronized void setServerName(String serverName) {
		driverSettings.put("serverName", serverName);
	}

	public synchronized void setUser(String user) {
		driverSettings.put("user", user);
	}

	public synchronized void setPortNumber(int portNumber) {
		// The int is autoboxed to an Integer, so getProperty("portNumber") returns null for it;
		// setPort writes the same key.
		driverSettings.put("portNumber", portNumber);
	}

	// weblogic aliases
	public synchronized void setConnectionCacheName(String connectionCacheName) {
		driverSettings.put( "connectionCacheName", connectionCacheName);
	}
	// Both driverType overloads write the same key, so the stored value is a String or an Integer
	// depending on which one was called last.
	public synchronized void setDriverType(String driverType) {
		driverSettings.put( "driverType", driverType);
	}
	public synchronized void setDriverType(int driverType) {
		driverSettings.put( "driverType", driverType);		
	}
	public synchronized void setServiceName(String serviceName) {
		driverSettings.put( "serviceName", serviceName);
	}
	public synchronized void setTnsEntry(String tnsEntry) {
		driverSettings.put( "tnsEntry", tnsEntry);
	}
	public synchronized void setURL(String url) {
		driverSettings.put( "url", url);
	}
	public synchronized void setNativeXA(String nativeXA) {
		driverSettings.put( "nativeXA", nativeXA);
	}
	public synchronized void setONSConfiguration(String ONSConfiguration) {
		driverSettings.put( "ONSConfiguration", ONSConfiguration);
	}
	public synchronized void setConnectionCacheProperties(java.util.Properties connectionCacheProperties) {
		// The whole Properties object is stored as a single value under this key rather than
		// merged into driverSettings.
		driverSettings.put( "connectionCacheProperties", connectionCacheProperties);
	}
	public synchronized void setConnectionProperties(java.util.Properties connectionProperties) {
		driverSettings.put( "connectionProperties", connectionProperties);
	}

	public synchronized void setConnectionCachingEnabled(boolean connectionCachingEnabled) {
		driverSettings.put( "connectionCachingEnabled", connectionCachingEnabled);
	}
	public synchronized void setFastConnectionFailoverEnabled(boolean fastConnectionFailoverEnabled) {
		driverSettings.put( "fastConnectionFailoverEnabled", fastConnectionFailoverEnabled);
	}
	public synchronized void setImplicitCachingEnabled(boolean implicitCachingEnabled) {
		driverSettings.put( "implicitCachingEnabled", implicitCachingEnabled);
	}
	public synchronized void setMaxStatements(int maxStatements) {
		driverSettings.put( "maxStatements", maxStatements);
	}

	// MS SQLServer aliases
	public synchronized void setApplicationIntent(String applicationIntent) {
		driverSettings.put( "applicationIntent", applicationIntent);
	}
	public synchronized void setApplicationName(String applicationName) {
		driverSettings.put( "applicationName", applicationName);
	}
	public synchronized void setAuthenticationScheme(String authenticationScheme) {
		driverSettings.put( "authenticationScheme", authenticationScheme);
	}

	// stored under "databaseName"
	public synchronized void setDatabase(String database) {
		driverSettings.put( "databaseName", database);
	}

	public synchronized void setDisableStatementPooling(boolean disableStatementPooling) {
		driverSettings.put( "disableStatementPooling", disableStatementPooling);
	}
	public synchronized void setEncrypt(boolean encrypt) {
		driverSettings.put( "encrypt", encrypt);
	}
	public synchronized void setFailoverPartner(String failoverPartner) {
		driverSettings.put( "failoverPartner", failoverPartner);
	}
	public synchronized void setHostNameInCertificate(String hostNameInCertificate) {
		driverSettings.put( "hostNameInCertificate", hostNameInCertificate);
	}
	public synchronized void setInstanceName(String instanceName) {
		driverSettings.put( "instanceName", instanceName);
	}
	public synchronized void setIntegratedSecurity(boolean integratedSecurity) {
		driverSettings.put( "integratedSecurity", integratedSecurity);
	}
	public synchronized void setLastUpdateCount(boolean lastUpdateCount) {
		driverSettings.put( "lastUpdateCount", lastUpdateCount);
	}
	public synchronized void setLockTimeout(int lockTimeout) {
		driverSettings.put( "lockTimeout", lockTimeout);
	}
	public synchronized void setMultiSubnetFailover(boolean multiSubnetFailover) {
		driverSettings.put( "multiSubnetFailover", multiSubnetFailover);
	}
	public synchronized void setPacketSize(int packetSize) {
		driverSettings.put( "packetSize", packetSize);
	}
	public synchronized void setPort(int port) {
		// Writes "portNumber", the same key as setPortNumber, so the later of the two calls wins.
		driverSettings.put( "portNumber", port);
	}
	public synchronized void setResponseBuffering(java.lang.String responseBuffering) {
		driverSettings.put( "responseBuffering", responseBuffering);
	}
	public synchronized void setSelectMethod(String selectMethod) {
		driverSettings.put( "selectMethod", selectMethod);
	}
	public synchronized void setSendStringParametersAsUnicode(boolean sendStringParametersAsUnicode) {
		driverSettings.put( "sendStringParametersAsUnicode", sendStringParametersAsUnicode);
	}
	public synchronized void setSendTimeAsDatetime(boolean sendTimeAsDatetime) {
		driverSettings.put( "sendTimeAsDatetime", sendTimeAsDatetime);
	}
	public synchronized void setServer(String server) {
		// Writes "serverName", the same key as setServerName, so the later of the two calls wins.
		driverSettings.put( "serverName", server);
	}
	public synchronized void setTrustServerCertificate(boolean trustServerCertificate) {
		driverSettings.put( "trustServerCertificate", trustServerCertificate);
	}
	public synchronized void setTrustStore(String trustStore) {
		driverSettings.put( "trustStore", trustStore);
	}
	public synchronized void setTrustStorePassword(String trustStorePassword) {
		driverSettings.put( "trustStorePassword", trustStorePassword);
	}
	// stored under "user"
	public synchronized void setUserName(String userName) {
		driverSettings.put( "user", userName);
	}
	public synchronized void setWorkstationID(String workstationID) {
		driverSettings.put( "workstationID", workstationID);
	}
	public synchronized void setXopenStates(boolean xopenStates) {
		driverSettings.put( "xopenStates", xopenStates);
	}
	public synchronized void setXaNetworkOptimization(boolean xaNetworkOptimization) {
		driverSettings.put( "xaNetworkOptimization", xaNetworkOptimization);
	}

	// Throws an exception, as this class does not use java.util.logging.
	@Override
	public java.util.logging.Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
