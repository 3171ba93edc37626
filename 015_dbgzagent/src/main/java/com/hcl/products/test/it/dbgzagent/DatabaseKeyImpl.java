package com.hcl.products.test.it.dbgzagent;

import com.hcl.products.test.it.dbgzagent.nls.GHMessages;
import com.hcl.products.test.it.dbgzagent.utils.password.Password;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;

import java.text.MessageFormat;

public class DatabaseKeyImpl implements DatabaseKey {

	private static final Logger log = LoggerFactory.getLogger(DatabaseKeyImpl.class);
	private String originalJdbcURL;
	private String hostname;
	private String databaseName;
	private String user;
	private String password;
	private boolean isHostAlias;

	public DatabaseKeyImpl(String jdbcURL) {
		// Parameters follow the first ';', and fragment 0 is the base URL. Only the prefix test
		// uses the lower-cased copy; the pieces are cut from the original text and lower-cased one
		// by one. Any other prefix leaves host and database null, so isValid returns false.
		String[] urlFragments = jdbcURL.split("\\;"); //$NON-NLS-1$

		originalJdbcURL = urlFragments[0];
		jdbcURL = jdbcURL.toLowerCase();

		// Format: "jdbc:db2://dbhost.example:50000/SAMPLE"
		if (jdbcURL.startsWith("jdbc:db2://")) { //$NON-NLS-1$
			//parse the database name, host name from the JDBC URL
			int endOfHostAndPort = urlFragments[0].indexOf('/',11);
			int startOfPort = urlFragments[0].indexOf(":",11); //$NON-NLS-1$
			int endOfDatabase = -1;

			if (endOfHostAndPort != -1) {
				// A ':' after the database name starts trailing properties; for example
				// .../SAMPLE:prop=1 gives databaseName sample.
				endOfDatabase = urlFragments[0].indexOf(":",endOfHostAndPort); //$NON-NLS-1$
			}
			if (startOfPort != -1 && startOfPort <= endOfHostAndPort) {
				hostname = urlFragments[0].substring(11, startOfPort).toLowerCase();
			} else {
				hostname = urlFragments[0].substring(11, endOfHostAndPort).toLowerCase();
			}

			if (endOfDatabase == -1) {
				databaseName = urlFragments[0].substring(endOfHostAndPort+1).toLowerCase();
			} else {
				databaseName = urlFragments[0].substring(endOfHostAndPort+1, endOfDatabase).toLowerCase();
			}

			// parse out DB2 specific optional parameters such as user password;
			// user and password are removed from the URL, other parameters are kept.
			StringBuilder jdbcURLWithParms = new StringBuilder();
			jdbcURLWithParms.append(originalJdbcURL);

			for (int i = 1;i<urlFragments.length;i++) {
				try {
					if (urlFragments[i].startsWith("user=")) { //$NON-NLS-1$
						user = Password.safeDecrypt(urlFragments[i].substring(5));
					} else if (urlFragments[i].startsWith("password=")) { //$NON-NLS-1$
						password = Password.safeDecrypt(urlFragments[i].substring(9));
					} else {
						jdbcURLWithParms.append(";" + urlFragments[i]); //$NON-NLS-1$
					}
				} catch (Exception e) {
					// On failure the fragment is neither stored nor kept in the rebuilt URL.
					log.log(Level.ERROR, e, GHMessages.DatabaseKeyImpl_6);
				}
			}

			// Terminate the URL with ';' when optional parameters were kept, or when
			// a URL without parameters does not end with the database name
			if (!originalJdbcURL.equals(jdbcURLWithParms.toString())) {
				jdbcURLWithParms.append(";"); //$NON-NLS-1$
				originalJdbcURL = jdbcURLWithParms.toString();
			} else {
				if ((urlFragments.length == 1) && (!urlFragments[0].toLowerCase().endsWith(databaseName))) {
					jdbcURLWithParms.append(";"); //$NON-NLS-1$
				}
				originalJdbcURL = jdbcURLWithParms.toString();
			}

			isHostAlias=false;
		}
	}

	/**
	 * Alias keys are lower-cased, as are the host and database name of URL-parsed keys.
	 */
	public DatabaseKeyImpl(String hostname, String databaseName) {
		this.hostname = hostname.toLowerCase();
		this.databaseName = databaseName.toLowerCase();
		this.isHostAlias = true;
	}


	@Override
	public String getHostname() {
		return hostname;
	}

	@Override
	public String getDatabaseName() {
		return databaseName;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}

	@Override
	public boolean isHostAlias() {
		return isHostAlias;
	}

	public boolean isValid() {
		if (hostname == null || databaseName == null) {
			return false;
		}
		return true;
	}

	public String getOriginalJdbcURL() {
		return originalJdbcURL;
	}

	public void setOriginalJdbcURL(String originalJdbcURL) {
		this.originalJdbcURL = originalJdbcURL;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((databaseName == null) ? 0 : databaseName.hashCode());
		result = prime * result + ((hostname == null) ? 0 : hostname.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The getClass() comparison means a subclass instance never equals a DatabaseKeyImpl.
		if (getClass() != obj.getClass())
			return false;
		DatabaseKeyImpl other = (DatabaseKeyImpl) obj;
		if (databaseName == null) {
			if (other.databaseName != null)
				return false;
		} else if (!databaseName.equals(other.databaseName))
			return false;
		if (hostname == null) {
			if (other.hostname != null)
				return false;
		} else if (!hostname.equals(other.hostname))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return MessageFormat.format("dbhost=[{0}] dbname=[{1}]", hostname, databaseName); //$NON-NLS-1$
	}
}
