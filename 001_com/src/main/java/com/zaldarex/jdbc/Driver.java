/*
 * Acts as a JDBC driver that claims a URL only when this JVM is set to proxy and the URL passes
 * the prefix filters. For a claimed URL it returns a proxy connection built by the current proxy
 * strategy around a connection handler. Class loading runs the registration hook and reads two
 * system properties into static flags, which, like the one-time log flag, are shared by every
 * instance. acceptsURL and connect apply the same test, so a URL that acceptsURL rejects makes
 * connect return null.
 */
package com.zaldarex.jdbc;

import com.talnoro.ghv.jdbc.common.DriverConstants;
import com.talnoro.ghv.jdbc.common.DriverUtils;
import com.talnoro.gotno.jdbc.DriverRegistrationHook;
import com.talnoro.gotno.jdbc.fsm.handlers.ConnectionHandler;
import com.talnoro.gotno.jdbc.fsm.handlers.DriverConnectionHandler;
import com.zaldarex.jdbc.config.DriverConfigurationAgent;
import com.zaldarex.jdbc.config.DriverConfigurationFactory;
import com.zaldarex.jdbc.proxy.ProxyStrategyFactory;
import com.zaldarex.vie.comms.logger.Logger.LogEvent;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;

import java.sql.Connection;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Collection;
import java.util.Properties;

public class Driver implements java.sql.Driver {

	private static final Logger logger = LoggerFactory.getLogger(Driver.class.getName());
	
	private static boolean loggedWMdriverNotSupported = false;
	private static boolean supportWMDrivers = false;
	
	private static final int VERSION_MAJOR = 1;
	private static final int VERSION_MINOR = 0;

	private static final String CONFIGURE_DRIVER_MANAGER_VM_ARG = "com.zaldarex.jdbc.configure.driver.manager";

	static {
		try {
			// Any value other than the exact string "false", including an unset property, gives
			// true.
			boolean registerDriver = ! "false".equals(System.getProperty(CONFIGURE_DRIVER_MANAGER_VM_ARG));
			DriverRegistrationHook.registerDriver(registerDriver);
			
			// Only the property's presence matters; any value, even an empty one, enables the
			// jdbc:wm: URLs.
			if(System.getProperty("gh.wmdriver") != null) {
				supportWMDrivers = true;
				logger.log(Level.INFO, "Enabling support for webMethods DataDirect based drivers.");
			}
		} catch (SQLException e) {
			// Rethrowing as unchecked makes class initialization fail, so loading Driver throws
			// ExceptionInInitializerError and the class cannot be used in this JVM.
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean acceptsURL(String url) throws SQLException {
		logger.log(Level.DEBUG, "acceptsURL %s", url);

		// Only accept URLs when this JVM is meant to proxy connections.
		if (DriverUtils.shouldIProxy()) {
			return checkURL(url);
		} else {
			return false;
		}
	}

	@Override
	public Connection connect(String url, Properties props) throws SQLException {
		logger.log(Level.TRACE, "connect %s", url);

		Connection proxyConnection = null;

		// A URL that acceptsURL rejects yields null, which tells DriverManager to try the next
		// driver.
		if (DriverUtils.shouldIProxy() && checkURL(url)) {
			ConnectionHandler conHandler = new DriverConnectionHandler(url, props);
			conHandler.emitNotification(DriverConstants.LOG_INFO_TYPE, "Connection attempted for \"" + url + "\"");

			try {			
				proxyConnection = ProxyStrategyFactory.getStrategy().createConnection(conHandler);
				conHandler.setProxyConnection(proxyConnection);

				// Eagerly open the underlying connection for the current mode:
				// the real database, or the virtual one when simulating.
				switch (conHandler.getMode()) {
				case INACTIVE:
				case LEARN:
				case VALIDATE:
					conHandler.getRealConnection();	
					break;

				// SIMULATE opens the virtual connection and then falls through to default, which
				// only breaks; any mode not listed opens nothing here.
				case SIMULATE:
					conHandler.getVirtualConnection();
				default:
					break;
				}

			} catch (SQLException se) {				
				throw se;
			}
		}

		return proxyConnection;
	}

	/**
	 * Applies its tests in order: null, the jdbc:wm: prefix, the include list, then the exclude
	 * list, so an exclude entry overrides a matching include entry. A null list turns that filter
	 * off, while an empty include list rejects every URL because nothing can match it.
	 */
	private boolean checkURL(String url) {
		if (url == null) {
			return false;
		}

		if(url.startsWith("jdbc:wm:")) {// DataDirect based webMethods driver.
			
			if(! supportWMDrivers) {
				// The flag is static, so this message is logged at most once per loaded Driver
				// class, however many such URLs are rejected.
				if(! loggedWMdriverNotSupported) {
					logMessage(url, LogEvent.Level.INFO, "Allowing direct connection for DataDirect driver. The ZaldaRex JDBC proxy cannot support this connection.");
					loggedWMdriverNotSupported = true;
				}
				
				return false;
			}
		}
		
		DriverConfigurationAgent config = DriverConfigurationFactory.getAgent();
		
		Collection<String> includedPrefixes = config.getIncludes();		
		if(includedPrefixes != null) {
			if(! matches(url, includedPrefixes)) {
				return false;
			}
		}
		
		Collection<String> excludedPrefixes = config.getExcludes();		
		if(excludedPrefixes != null) {
			if(matches(url, excludedPrefixes)) {
				return false;
			}
		}
		
		return true;
	}	

	/**
	 * Compares case-insensitively by lowercasing both sides, returning on the first match:
	 * "JDBC:Demo:x" matches the prefix "jdbc:demo:". A null element in the collection would throw
	 * NullPointerException.
	 */
	private boolean matches(String url, Collection<String> prefixes) {
		String lcUrl = url.toLowerCase();		
		for(String prefix : prefixes) {
			if(lcUrl.startsWith(prefix.toLowerCase())) {
				return true;
			}
		}
		
		return false;
	}

	@Override
	public int getMajorVersion() {
		return VERSION_MAJOR;
	}

	@Override
	public int getMinorVersion() {
		return VERSION_MINOR;
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url,
			Properties properties) throws SQLException {
		// Returns an empty array for every URL, so callers get no property descriptions from this
		// driver.
		return new DriverPropertyInfo[0];
	}

	@Override
	public boolean jdbcCompliant() {
		return true;
	}

    private void logMessage(String url, LogEvent.Level logLevel, String message) {    	
    	DriverConfigurationFactory.getAgent().log(url, logLevel, message, null, null, null);
    }

	// Throws an exception, as this class does not use java.util.logging.
	@Override
	public java.util.logging.Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
