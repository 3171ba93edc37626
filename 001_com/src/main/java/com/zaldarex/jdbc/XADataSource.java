/*
 * Extends the pooled data source to hand out XA connections, built the same way by reflectively
 * loading com.zaldarex.jdbc.XAConnection and passing the same five settings. Its static
 * constructor cache hides the parent's, so the two classes keep separate lookups.
 */
package com.zaldarex.jdbc;

import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;

import java.lang.reflect.Constructor;
import java.sql.SQLException;
import java.util.Properties;

@SuppressWarnings({ "nls", "unchecked" })
public class XADataSource extends ConnectionPoolDataSource implements javax.sql.XADataSource {
	
	private static final Logger log= LoggerFactory.getLogger(XADataSource.class.getName());

	private static Constructor<?> constructor = null;

	@Override
	public javax.sql.XAConnection getXAConnection() throws SQLException {

		log.log(Level.DEBUG, "Building XA connection");

		checkConfiguration();
		AbstractXAConnection ret = null;
		try {
			if (constructor == null) {
				Class<?> clazz = getClass().getClassLoader().loadClass("com.zaldarex.jdbc.XAConnection");
				constructor = clazz.getConstructor( new Class[] {  String.class, String.class, String.class, String.class, Properties.class } );
			}
			ret = (AbstractXAConnection)constructor.newInstance( new Object[] { liveDatabaseURL, simulationDatabaseURL, liveJNDIName, simulationJNDIName, driverSettings } );

		} catch (Exception e) {
			SQLException ex = new SQLException(e.getMessage());
			ex.initCause(e);
			throw ex;
		}

		log.log(Level.DEBUG, "Built connection %s", ret);

		return ret;

	}

	@Override
	public javax.sql.XAConnection getXAConnection(String user, String password) throws SQLException {

		log.log(Level.DEBUG, "Building XA connection for user %s", user);

		// Goes through the no-argument overload, so the configuration is still checked before the
		// credentials are attached.
		AbstractXAConnection ret = (AbstractXAConnection) getXAConnection();
		
		ret.setUsernameAndPassword(user, password);
		
		log.log(Level.DEBUG, "Built connection %s", ret);

		return ret;
	}
	
	// Also adopts the URL as the live database URL while none is set. Calling setURL("a") then
	// setURL("b") leaves the live URL as "a" and the "url" setting as "b", and a later
	// setLiveDatabaseURL replaces the live URL.
	@Override
    public synchronized void setURL(String url)
    {
        super.setURL(url);

        if (liveDatabaseURL == null)
            liveDatabaseURL = url;
    }
}
