package com.ibm.rqm.integration.client.clientlib;

import java.security.GeneralSecurityException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;

import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;

/**
 * The https socket factory of the client: it checks the server certificate and host name, and
 * presents the client certificate of the key managers set last (none when null).
 */
public class TrustingSSLSocketFactory {

	private static KeyManager[] keyManagers;
	private static SSLConnectionSocketFactory instance;

	/**
	 * Sets the key managers of the client certificate; the next getInstance builds a factory with them.
	 */
	public static synchronized void setKeyManager(KeyManager[] managers) {
		keyManagers = managers;
		// Clearing the cache makes the next getInstance build a context with the new managers.
		instance = null;
	}

	/**
	 * Synchronized so a reset and a build can't interleave and cache a factory holding stale
	 * managers.
	 */
	public static synchronized ConnectionSocketFactory getInstance() throws GeneralSecurityException {
		if (instance == null) {
			SSLContext context = SSLContext.getInstance("TLS"); //$NON-NLS-1$
			// Null trust managers make the JVM's default trust store check the server; the test
			// points it at its own key store with javax.net.ssl.trustStore.
			context.init(keyManagers, null, null);
			// A certificate that is trusted but issued for another host name still fails.
			instance = new SSLConnectionSocketFactory(context, SSLConnectionSocketFactory.getDefaultHostnameVerifier());
		}
		return instance;
	}

	/**
	 * Drops the factory and its key managers.
	 */
	public static synchronized void close() {
		instance = null;
		keyManagers = null;
	}
}
