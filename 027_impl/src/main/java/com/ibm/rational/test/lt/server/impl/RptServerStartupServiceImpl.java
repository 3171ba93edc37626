/*
 * Builds and runs an embedded Jetty server for a plug-in and publishes it as an OSGi
 * IRptServerService. loadInBackgroundThread and restartService hand work to JettyLoader.
 * JettyLoader creates connectors from ServerPreferences and system properties and drops any whose
 * port already answers. It then assembles security, resource, servlet and web-archive handlers
 * from extension-registry elements, launches a separate dataset service process and starts the
 * server. StartListener and RestartListener turn Jetty lifecycle events into the isRunning and
 * isInProcessOfStarting flags and into NextgenLiaison status calls, while failureError and
 * failureNature keep the reason a start failed. Callers should let startup finish, for example
 * through waitIfStartingUp, before relying on localPort or the running state.
 */
package com.ibm.rational.test.lt.server.impl;

import com.ibm.rational.test.lt.core.execution.NextgenLiaison;
import com.ibm.rational.test.lt.core.logging.IPDLog;
import com.ibm.rational.test.lt.core.logging.PDLog;
import com.ibm.rational.test.lt.core.utils.JavaClassPathUtil;
import com.ibm.rational.test.lt.server.IRptServerService;
import com.ibm.rational.test.lt.server.IWebArchiveLocator;
import com.ibm.rational.test.lt.server.RPTServerBundlePlugin;
import com.ibm.rational.test.lt.server.extensibility.IResponseHeaderHandler;
import com.ibm.rational.test.lt.server.handlers.RPTResourceHandler;
import com.ibm.rational.test.lt.server.settings.LoadGenerationCommunicationPreferences;
import com.ibm.rational.test.lt.server.settings.RemoteAccessPreferences;
import com.ibm.rational.test.lt.server.settings.ServerPreferences;
import com.ibm.rational.test.lt.server.settings.UserAuthentication;
import com.ibm.rational.test.lt.server.settings.UserAuthenticationType;
import com.ibm.rational.test.lt.server.users.Roles;
import com.ibm.rational.test.lt.server.utilities.RPTServerUtilities;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URL;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jetty.security.ConstraintMapping;
import org.eclipse.jetty.security.ConstraintSecurityHandler;
import org.eclipse.jetty.security.HashLoginService;
import org.eclipse.jetty.security.SecurityHandler;
import org.eclipse.jetty.security.UserStore;
import org.eclipse.jetty.security.authentication.BasicAuthenticator;
import org.eclipse.jetty.security.authentication.FormAuthenticator;
import org.eclipse.jetty.server.ConnectionFactory;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.NetworkConnector;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.SecureRequestCustomizer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.SessionIdManager;
import org.eclipse.jetty.server.handler.ContextHandler;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.server.handler.DefaultHandler;
import org.eclipse.jetty.server.handler.HandlerList;
import org.eclipse.jetty.server.handler.HandlerWrapper;
import org.eclipse.jetty.server.handler.ResourceHandler;
import org.eclipse.jetty.server.session.DefaultSessionIdManager;
import org.eclipse.jetty.server.session.SessionHandler;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.component.LifeCycle;
import org.eclipse.jetty.util.security.Constraint;
import org.eclipse.jetty.util.security.Credential;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.glassfish.jersey.servlet.ServletContainer;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * One instance owns one Jetty Server at a time; each start or restart replaces the server field
 * with a newly built Server.
 */
public class RptServerStartupServiceImpl implements IRptServerService {

	IPDLog pdLog = PDLog.INSTANCE;
	RPTServerBundlePlugin ltPlugin = RPTServerBundlePlugin.getDefault();
	ServerPreferences preferences;
	/**
	 * Used only to register this object as an OSGi service at the end of a startup attempt.
	 */
	BundleContext activator;

	/**
	 * Static, so the OSGi registration happens at most once across instances and restarts;
	 * waitIfStartingUp treats null as still starting.
	 */
	private static ServiceRegistration<?> serviceRegistration = null;
	Object lock = new Object();

	/**
	 * Read by getExternalExecutionControl; JettyLoader refreshes it from the remote-access
	 * preferences only when remote access is allowed, otherwise the last value stays.
	 */
	private boolean allowExternalControl = false;

	private boolean isRunning = false;
	/**
	 * Loopback port actually chosen by getWebReports_LocalConnector; it is also the port on which
	 * basic and form authentication are skipped, and the first entry of
	 * authorizedPortListForReports.
	 */
	private int localPort;
	/**
	 * Rebuilt on every start after the connectors are made; resource handlers in the web
	 * constraint group and PortController use this list to decide which local ports may serve
	 * reports.
	 */
	private List<Integer> authorizedPortListForReports;
	/**
	 * Volatile because waitIfStartingUp polls it from another thread; set true before a start is
	 * launched and cleared by the lifecycle listeners or by the failure path.
	 */
	private volatile boolean isInProcessOfStarting = false;
	private IRptServerService.ServiceFailureNature failureNature = null;
	/**
	 * Accumulates startup error text; JettyLoader replaces it with a fresh buffer at the start of
	 * each attempt, and getStartupError returns null while it is empty.
	 */
	private volatile StringBuffer failureError = new StringBuffer();
	/**
	 * Static so a new start can kill the dataset process of the previous start before launching
	 * another.
	 */
	private static Process dataSetProcess = null;
	private static String SERVERURL_FILE_NAME = "ServerURL.txt";

	private static final String ATTR_ALIAS = "alias";
	private static final String ELEMENT_RESOURCEPROVIDER = "ResourceProvider";
	private static final String ATTR_VALUE = "value";
	private static final String ATTR_ROOTDIR = "rootDir";
	private static final String VALUE_RESOURCES = "resources";
	private static final String ATTR_BUNDLEID = "bundleid";
	private static final String ATTR_RESPONSE_HEADER_HANDLER = "responsHeaderHandler";
	private static final String ELEMENT_SECURITY = "Security";
	private static final String ATTR_CONTEXTPATH = "contextPath";
	private static final String ATTR_EXCEPTION = "exception";
	private static final String ATTR_FORM_URI = "formUri";
	private static final String JAR_EXTENSION = "jar";
	private static final String PT_JETTY = "PT_JETTY";
	/**
	 * Session inactivity limit for form-authenticated contexts: 7200 seconds, which is two hours.
	 */
	private final int INACTIVITY_IN_SECONDS = 7200;

	/**
	 * Shared HTTP configuration, created lazily by createCommonConnectionConfig and kept for the
	 * life of this object, across restarts.
	 */
	private HttpConfiguration httpConfig = null;

	public RptServerStartupServiceImpl(BundleContext activator, ServerPreferences preferences) {
		this.activator = activator;
		this.preferences = preferences;
	}

	// Starts Jetty on a daemon background thread.
	public void loadInBackgroundThread() {
		// Set before the thread starts, so a caller of waitIfStartingUp right after this call
		// already sees a start in progress.
		isInProcessOfStarting = true;

		Thread loader = new Thread(new JettyLoader());
		// A daemon thread does not keep the JVM alive if startup is still running at shutdown.
		loader.setDaemon(true);
		loader.start();
	}

	/**
	 * Read once when the object is built: every element contributed to the RestService extension
	 * point, later filtered by element name (ResourceProvider, alias, Security, Service,
	 * Application, WebArchive).
	 */
	private final IConfigurationElement[] clients = Platform.getExtensionRegistry()
			.getConfigurationElementsFor("com.ibm.rational.test.lt.server.RPTServerRestService");

	private Server server = null;
	/**
	 * Keystore file name, overridable with the rpt.keystoreName system property; the same name is
	 * used for the bundle entry under ssl/ and for the copy in the state location.
	 */
	private static final String RPT_KEY_PATH = System.getProperty("rpt.keystoreName", "rpt_keystore_v3.jks");
	private static final String LOOPBACK_LOCAL_IP = "127.0.0.1";
	private static final String CONSTRAINT_GROUP_ATTR = "constraintGroup";
	private static final String WEB_CONSTRAINT_GROUP = "web";

	// copies the bundled keystore into the plugin state location if it is not there yet
	private static File setupServerKeyStore() throws IOException {
		// An existing copy in the state location is reused as is, so a changed bundle keystore is
		// only picked up once that file is deleted.
		File tmp = RPTServerBundlePlugin.getDefault().getStateLocation().toFile();
		File keyStoreFile = new File(tmp, RPT_KEY_PATH);
		if (!keyStoreFile.exists()) {

			Bundle bundle = Platform.getBundle("com.ibm.rational.test.lt.server"); //$NON-NLS-1$

			URL keyURL = bundle.getEntry("ssl/" + RPT_KEY_PATH);
			InputStream in = keyURL.openStream();

			FileOutputStream fOut = new FileOutputStream(keyStoreFile);

			int rc;
			// Byte-by-byte copy until read returns -1 at end of stream.
			while ((rc = in.read()) != -1) {
				fOut.write(rc);
			}
			fOut.close();
			in.close();

			return keyStoreFile;
		}
		return keyStoreFile;
	}

	// agentConn -> relates to the agent functionality, remote machines
	private ServerConnector getAgent_NonSecureConnector(int port) {
		ServerConnector connector = new ServerConnector(server, new ConnectionFactory[] { new HttpConnectionFactory(createCommonConnectionConfig()) });

		// The rptServerPort system property, when set, replaces the preference port; a non-numeric
		// value throws NumberFormatException out of getAllConnectors and fails the whole start.
		int realport = port;
		if (System.getProperty("rptServerPort") != null) {
			realport = Integer.parseInt(System.getProperty("rptServerPort"));
		}

		connector.setPort(realport);

		applyCommonConnectorSettings(connector);

		return connector;
	}

	// agentConn -> relates to the agent functionality, remote machines
	private ServerConnector getAgent_SecureConnector(int port) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
		// The agent secure connector is built exactly like the secure web-reports connector,
		// sharing its keystore and TLS settings.
		return getWebReports_SecureConnector(port);
	}

	/**
	 * Returns true only when the java.vendor system property, lowercased, starts with the prefix
	 * checked below; an unset property gives false.
	 */
	public static boolean isIbmJvm() {
		String vendor = System.getProperty("java.vendor");
		if (vendor != null) {
			if (vendor.toLowerCase().startsWith("ibm")) {
				return true;
			}
		}
		return false;
	}

	private ServerConnector getWebReports_SecureConnector(int port) throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
		SslContextFactory sslFactory;

		// Protocol choice, first match wins: rpt.jettySSLProtocol as given; else, when
		// rpt.jettyTLSv1.2 is true (the default), TLSv1.2 with TLSv1.1 and TLSv1 excluded unless
		// isIbmJvm; else TLSv1.2, or SSL_TLSv2 when isIbmJvm.
		boolean onlyTLSV12 = Boolean.parseBoolean(System.getProperty("rpt.jettyTLSv1.2", "true"));

		String jettySSLProtocol = System.getProperty("rpt.jettySSLProtocol");
		String jettySSLExcludeProtocols = System.getProperty("rpt.jettySSLExcludeProtocols");

		sslFactory= new SslContextFactory();
		if (jettySSLProtocol != null) {
			sslFactory.setProtocol(jettySSLProtocol);
		} else if (onlyTLSV12) {
			sslFactory.setProtocol("TLSv1.2");
			if (!isIbmJvm()) {
				sslFactory.addExcludeProtocols("TLSv1.1", "TLSv1");
			}
		} else {
			sslFactory.setProtocol(isIbmJvm() ? "SSL_TLSv2" : "TLSv1.2");
		}

		if (jettySSLExcludeProtocols != null) {
			// The pattern [|] matches a literal pipe, so
			// rpt.jettySSLExcludeProtocols=SSLv3|TLSv1.1 excludes SSLv3 and TLSv1.1 on top of any
			// exclusions set above.
			String[] excludeSet = jettySSLExcludeProtocols.split("[|]");
			sslFactory.addExcludeProtocols(excludeSet);
		}
		// Copies the keystore out of the bundle on first use.
		File keystoreFile = setupServerKeyStore();

		// The JVM's default keystore type must match the format of the bundled file, or load
		// throws and the start fails.
		KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
		char[] password = "password".toCharArray();

		java.io.FileInputStream fis = new java.io.FileInputStream(keystoreFile);
		ks.load(fis, password);
		fis.close();

		sslFactory.setKeyStore(ks);
		sslFactory.setKeyStorePassword("password");

		// One KeyStore instance serves as both key store and trust store.
		sslFactory.setTrustStore(ks);
		sslFactory.setTrustStorePassword("password");
		sslFactory.setTrustAll(true);

		//filter out the weak cipher suites
		sslFactory.setExcludeCipherSuites(new String[]{ "SSL_ECDHE_RSA_WITH_3DES_EDE_CBC_SHA" });
		// setExcludeCipherSuites above replaces the exclusion list and each following call appends
		// to it, so the set call must stay first or it would discard these additions.
		sslFactory.addExcludeCipherSuites(new String[]{ "SSL_RSA_WITH_3DES_EDE_CBC_SHA" });
		sslFactory.addExcludeCipherSuites(new String[]{ "TLS_ECDH_ECDSA_WITH_3DES_EDE_CBC_SHA" });
		sslFactory.addExcludeCipherSuites(new String[]{ "TLS_ECDH_RSA_WITH_3DES_EDE_CBC_SHA" });
		sslFactory.addExcludeCipherSuites(new String[]{ "TLS_ECDHE_ECDSA_WITH_3DES_EDE_CBC_SHA" });
		sslFactory.addExcludeCipherSuites(new String[]{ "TLS_ECDHE_RSA_WITH_3DES_EDE_CBC_SHA" });
		sslFactory.addExcludeCipherSuites(new String[]{ "SSL_DHE_RSA_WITH_3DES_EDE_CBC_SHA" });
		sslFactory.addExcludeCipherSuites(new String[]{ "SSL_DHE_DSS_WITH_3DES_EDE_CBC_SHA" });
		sslFactory.addExcludeCipherSuites(new String[]{ "SSL_RSA_WITH_DES_CBC_SHA" });
		sslFactory.addExcludeCipherSuites(new String[]{ "SSL_DHE_RSA_WITH_DES_CBC_SHA" });
		sslFactory.addExcludeCipherSuites(new String[]{ "SSL_DHE_DSS_WITH_DES_CBC_SHA" });
		sslFactory.addExcludeCipherSuites(new String[]{ "SSL_RSA_EXPORT_WITH_DES40_CBC_SHA" });
		sslFactory.addExcludeCipherSuites(new String[]{ "SSL_DHE_RSA_EXPORT_WITH_DES40_CBC_SHA" });
		sslFactory.addExcludeCipherSuites(new String[]{ "SSL_DHE_DSS_EXPORT_WITH_DES40_CBC_SHA" });
		sslFactory.addExcludeCipherSuites(new String[]{ "SSL_DH_anon_WITH_3DES_EDE_CBC_SHA" });
		sslFactory.addExcludeCipherSuites(new String[]{ "SSL_DH_anon_WITH_DES_CBC_SHA" });
		sslFactory.addExcludeCipherSuites(new String[]{ "SSL_DH_anon_EXPORT_WITH_DES40_CBC_SHA" });
		sslFactory.addExcludeCipherSuites(new String[]{ "TLS_ECDH_anon_WITH_3DES_EDE_CBC_SHA" });
		sslFactory.addExcludeCipherSuites(new String[]{ "TLS_KRB5_WITH_3DES_EDE_CBC_SHA" });
		sslFactory.addExcludeCipherSuites(new String[]{ "TLS_KRB5_WITH_3DES_EDE_CBC_MD5" });
		sslFactory.addExcludeCipherSuites(new String[]{ "TLS_KRB5_WITH_DES_CBC_SHA" });
		sslFactory.addExcludeCipherSuites(new String[]{ "TLS_KRB5_WITH_DES_CBC_MD5" });
		sslFactory.addExcludeCipherSuites(new String[]{ "TLS_KRB5_EXPORT_WITH_DES_CBC_40_SHA" });
		sslFactory.addExcludeCipherSuites(new String[]{ "TLS_KRB5_EXPORT_WITH_DES_CBC_40_MD5" });

		HttpConfiguration httpsConfig = createCommonConnectionConfig();
		// The customizer is added to the shared configuration from createCommonConnectionConfig,
		// so it reaches every connector built on that instance, and each secure connector built
		// adds another one.
		httpsConfig.addCustomizer(new SecureRequestCustomizer());

		ServerConnector sslConnector = new ServerConnector(server, sslFactory,
				new ConnectionFactory[] { new HttpConnectionFactory(httpsConfig) });
		// The port is used as given; unlike the agent non-secure connector, no system property
		// overrides it.
		sslConnector.setPort(port);

		applyCommonConnectorSettings(sslConnector);

		return sslConnector;
	}

	private ServerConnector getWebReports_LocalConnector() {
		ServerConnector connector = new ServerConnector(server, new ConnectionFactory[] { new HttpConnectionFactory(createCommonConnectionConfig()) });

		// Bound to loopback only, so this port is reachable from the local machine alone.
		connector.setHost(LOOPBACK_LOCAL_IP);
		// probe up to ten ports, starting at the configured local port, and take
		// the first one that is free
		localPort = 0;
		// Example: with a configured local port of 8080, 8080 answering and 8081 free, the loop
		// stops at 8081. If all ten ports answer, localPort stays 0 and the connector is given
		// port 0.
		int MAX_PORT = preferences.getLocalAccess().getLocalPort() + 10;
		for (int i = preferences.getLocalAccess().getLocalPort(); i < MAX_PORT; ++i) {
			if (isPortAvailable(i, LOOPBACK_LOCAL_IP)) {
				localPort = i;
				break;
			}
		}
		connector.setPort(localPort);

		applyCommonConnectorSettings(connector);

		return connector;
	}

	/**
	 * Synchronized lazy creation, so all connectors share one HttpConfiguration: request headers
	 * up to 20000 bytes and no server version sent in responses.
	 */
	private synchronized HttpConfiguration createCommonConnectionConfig() {
		if (httpConfig == null) {
			httpConfig = new HttpConfiguration();
			httpConfig.setRequestHeaderSize(20000);
			httpConfig.setSendServerVersion(false);
		}
		return httpConfig;
	}

	private void applyCommonConnectorSettings(ServerConnector connector) {
		// Fallback of 4000 seconds expressed in milliseconds, kept when the property does not
		// parse.
		int idleTime = 4000 * 1000;

		try {
			// rptServerMaxIdleTime is in seconds: a value of 60 gives a 60000 ms idle timeout, and
			// an unset property gives 4000000 ms.
			idleTime = 1000 * Integer.parseInt(System.getProperty("rptServerMaxIdleTime", String.valueOf(4000)));
		} catch (NumberFormatException e) {
			pdLog.log(ltPlugin, "RPTS1000E_UNEXPECTED_EXCEPTION_SERVER_STARTUP", 69,
					new String[] { e.toString() + " invalid rptServerMaxIdleTime option." }, e);
		}

		connector.setIdleTimeout(idleTime);
	}

	private ServerConnector getWebReports_NonSecureConnector(int port) {
		// Plain HTTP with no host set, for remote browsers; getAllConnectors uses it only when the
		// remote preferences say no security is required.
		ServerConnector connector = new ServerConnector(server, new ConnectionFactory[] { new HttpConnectionFactory(createCommonConnectionConfig()) });

		connector.setPort(port);

		applyCommonConnectorSettings(connector);

		return connector;
	}

	/**
	 * Realm name shared by the basic and form login services.
	 */
	static String REALM = "RptRealm";

	/**
	 * Registered on each new server; maps Jetty lifecycle events onto the startup flags and onto
	 * the status reported through NextgenLiaison.
	 */
	private class StartListener implements LifeCycle.Listener {
		@Override
		public void lifeCycleFailure(LifeCycle arg0, Throwable t) {

			// A failure during start leaves both flags false and reports the accumulated text, so
			// waitIfStartingUp can stop waiting and getStartupError returns this message.
			failureError.append(pdLog.prepareMessage(ltPlugin, "RPTS1000E_UNEXPECTED_EXCEPTION_SERVER_STARTUP", //$NON-NLS-1$
					69, new String[] { t.toString() }));

			if (pdLog.wouldLog(ltPlugin, 69)) {
				pdLog.log(ltPlugin, "RPTS1000E_UNEXPECTED_EXCEPTION_SERVER_STARTUP", 69, new String[] { t.toString() }, t);
			}

			failureNature = ServiceFailureNature.UNKNOWN_FAILURE;
			NextgenLiaison.INSTANCE.setServerStartStatus(false, failureError.toString());
			isInProcessOfStarting = false;
			isRunning = false;
		}

		@Override
		public void lifeCycleStarted(LifeCycle event) {
			if (pdLog.wouldLog(ltPlugin, 15)) {
				pdLog.log(ltPlugin, "RPTS1500I_SERVER_LIFECYCLE_EVENT", 15, new String[] { "STARTED" });
			}
			// Clearing the starting flag together with setting isRunning lets waitIfStartingUp
			// return once the service is also registered.
			isInProcessOfStarting = false;
			isRunning = true;
			NextgenLiaison.INSTANCE.setServerStartStatus(true, null);
		}

		@Override
		public void lifeCycleStarting(LifeCycle event) {
			if (pdLog.wouldLog(ltPlugin, 15)) {
				pdLog.log(ltPlugin, "RPTS1500I_SERVER_LIFECYCLE_EVENT", 15, new String[] { "STARTING" });
			}
		}

		@Override
		public void lifeCycleStopped(LifeCycle event) {
			if (pdLog.wouldLog(ltPlugin, 15)) {
				pdLog.log(ltPlugin, "RPTS1500I_SERVER_LIFECYCLE_EVENT", 15, new String[] { "STOPPED" });
			}
			// A stop also clears the starting flag; RestartListener sets it again right after.
			isRunning = false;
			isInProcessOfStarting = false;
		}

		@Override
		public void lifeCycleStopping(LifeCycle event) {
			if (pdLog.wouldLog(ltPlugin, 15)) {
				pdLog.log(ltPlugin, "RPTS1500I_SERVER_LIFECYCLE_EVENT", 15, new String[] { "STOPPING" });
			}
		}

	}

	/**
	 * Attached only by restartService to the running server; when that server stops it launches a
	 * fresh JettyLoader, which builds a new Server carrying only a StartListener.
	 */
	private class RestartListener extends StartListener {
		@Override
		public void lifeCycleStopped(LifeCycle event) {
			super.lifeCycleStopped(event);
			// Set again after the parent cleared it, so waiters keep waiting through the restart.
			isInProcessOfStarting = true;

			Thread loader = new Thread(new JettyLoader());
			loader.setDaemon(true);
			loader.start();
		}
	}

	/**
	 * Builds connectors in this order: loopback reports, the optional plain and secure remote
	 * reports, plain agent, then secure agent when requested or when rptRemoteWB is true, plus a
	 * secure connector on 443 for rptRemoteWB. Any connector whose port already answers is moved
	 * into portAlreadyConsumed instead of being returned.
	 */
	private NetworkConnector[] getAllConnectors(ArrayList<NetworkConnector> portAlreadyConsumed) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {		
		ArrayList<NetworkConnector> connectors = new ArrayList<>();
		// Prepare Local Access Connector
		connectors.add(getWebReports_LocalConnector());

		// Prepare remote access connectors
		if (preferences.isAllowRemoteAccess()) {
			RemoteAccessPreferences remotePreferences = preferences.getRemoteAccess();

			// if the user has explicitly asked for NoSecurity Required, then we will add the 
			// nonSecure Port. Otherwise we will only create Secure connector for remote browsers.
			if (remotePreferences.isNoSecurityRequired()) {
				connectors.add(getWebReports_NonSecureConnector(remotePreferences.getNonSecurePort()));
			}

			connectors.add(getWebReports_SecureConnector(remotePreferences.getSecurePort()));
		}

		LoadGenerationCommunicationPreferences agentPrefs = preferences.getLoadGeneration();

		// Prepare agent connectors
		connectors.add(getAgent_NonSecureConnector(agentPrefs.getNonSecurePort()));
		// With rptRemoteWB true, the secure agent connector is added even when agent security is
		// off.
		if (agentPrefs.isSecure() || Boolean.parseBoolean(System.getProperty("rptRemoteWB", "false"))) {
			connectors.add(getAgent_SecureConnector(agentPrefs.getSecurePort()));
		}

		if (Boolean.parseBoolean(System.getProperty("rptRemoteWB", "false"))) {
			connectors.add((getAgent_SecureConnector(443)));
			
		}
		
		// The liaison receives the preference ports, not the rptServerPort override applied inside
		// getAgent_NonSecureConnector.
		NextgenLiaison.INSTANCE.setNonSecurePort(agentPrefs.getNonSecurePort());
		NextgenLiaison.INSTANCE.setSecure(agentPrefs.isSecure());
		NextgenLiaison.INSTANCE.setSecurePort(agentPrefs.getSecurePort());

		// Iterating over a copy lets the loop remove from connectors without a
		// ConcurrentModificationException.
		ArrayList<NetworkConnector> copy = new ArrayList<>(connectors);

		for (NetworkConnector c : copy) {
			// A null host probes the wildcard address, and a port that accepts a connection counts
			// as taken.
			if (!isPortAvailable(c.getPort(), null)) {
				connectors.remove(c);
				portAlreadyConsumed.add(c);
			}
		}

		return connectors.toArray(new NetworkConnector[connectors.size()]);
	}

	/**
	 * Probes by connecting rather than binding: a connect that succeeds within 3000 ms means
	 * something is listening and returns false; any exception, including refusal or timeout,
	 * returns true.
	 */
	private static boolean isPortAvailable(int port, String host) {
		try {
			Socket testSocket = new Socket();
			SocketAddress endpoint = host == null ? new InetSocketAddress((InetAddress) null, port)
					: new InetSocketAddress(host, port);
			testSocket.connect(endpoint, 3000);
			try {
				testSocket.close();
			} catch (Exception e) {
			}
			return false;
		} catch (Exception e) {
			// connection refused means port is available.
			return true;
		}
	}

	/**
	 * Runs one complete startup attempt; after the try and catch it always registers the service
	 * and writes the server URL, whether or not Jetty started.
	 */
	private class JettyLoader implements Runnable {

		@Override
		public void run() {
			// Silences Jetty's own logging and points JNDI at Jetty's implementation, for the plus
			// and env web-app configurations added below, which use JNDI.
			System.setProperty("org.eclipse.jetty.LEVEL", "OFF");
			System.setProperty("java.naming.factory.initial", "org.eclipse.jetty.jndi.InitialContextFactory");
			System.setProperty("java.naming.factory.url.pkgs", "org.eclipse.jetty.jndi");
			// A fresh buffer per attempt, so errors from an earlier start do not carry into this
			// one.
			failureError = new StringBuffer();

			if (preferences.isAllowRemoteAccess()) {
				allowExternalControl = preferences.getRemoteAccess().isAllowScheduleExecutionControl();
			}

			

			try {
				HandlerList handlerList = new RPTGlobalHandlerList();
				isRunning = false;
				isInProcessOfStarting = true;

				// Reports not-yet-started to the liaison before anything can fail.
				NextgenLiaison.INSTANCE.setServerStartStatus(false, null);

				server = new Server();

				server.addLifeCycleListener(new StartListener());
				// No limit on form content size for the whole server.
				server.setAttribute("org.eclipse.jetty.server.Request.maxFormContentSize", Integer.MAX_VALUE);

				// For web apps on this server, the env and plus configurations run after fragment
				// processing, and annotation scanning runs before jetty-web.xml processing.
				Configuration.ClassList classlist = Configuration.ClassList.setServerDefault(server);
				classlist.addAfter("org.eclipse.jetty.webapp.FragmentConfiguration",
						"org.eclipse.jetty.plus.webapp.EnvConfiguration", "org.eclipse.jetty.plus.webapp.PlusConfiguration");
				classlist.addBefore("org.eclipse.jetty.webapp.JettyWebXmlConfiguration",
						"org.eclipse.jetty.annotations.AnnotationConfiguration");

				ArrayList<NetworkConnector> portAlreadyConsumed = new ArrayList<>();
				// Must run before authorizedPortListForReports is filled and before any handler is
				// built, because it sets localPort.
				NetworkConnector[] connectors = getAllConnectors(portAlreadyConsumed);
				

				// Example: local port 8081 with remote access on secure 8443 and no-security plain
				// 8080 gives [8081, 8443, 8080]. Agent ports are never in this list.
				authorizedPortListForReports = new ArrayList<>();
				authorizedPortListForReports.add(localPort);
				if (preferences.isAllowRemoteAccess()) {
					authorizedPortListForReports.add(preferences.getRemoteAccess().getSecurePort());
					if (preferences.getRemoteAccess().isNoSecurityRequired()) {
						authorizedPortListForReports.add(preferences.getRemoteAccess().getNonSecurePort());
					}
				}

				SessionIdManager idmanager = new DefaultSessionIdManager(server);
				server.setSessionIdManager(idmanager);

				// Busy ports are a partial failure: the message is recorded and the server still
				// starts on the remaining connectors, and the attempt throws only when none
				// remain.
				if (portAlreadyConsumed.size() > 0) {
					StringBuffer thePortsStr = new StringBuffer();
					// Joins the busy ports with a comma and space, so 7080 and 7443 become "7080,
					// 7443".
					for (int i = 0; i < portAlreadyConsumed.size(); i++) {
						thePortsStr.append(String.valueOf(portAlreadyConsumed.get(i).getPort()));
						if (i < portAlreadyConsumed.size() - 1) {
							thePortsStr.append(", ");
						}
					}

					failureNature = ServiceFailureNature.AGENT_PORT_BINDING_ISSUE_FAILURE;
					failureError.append(pdLog.prepareMessage(ltPlugin, "RPTS1002E_PORTS_CONSUMED", 69,
							new String[] { thePortsStr.toString() }));

					if (connectors.length == 0) {
						throw new Exception(failureError.toString());
					}
				}

				server.setConnectors(connectors);

				ArrayList<Handler> handlerArray = new ArrayList<>();
				// Form-auth security contexts are placed first among the handlers, ahead of
				// resource providers and servlet contexts.
				if (preferences.isAllowRemoteAccess()) {
					UserAuthenticationType authType = preferences.getRemoteAccess().getUserAuthenticationType();
					if (authType == UserAuthenticationType.FormAuth) {
						List<HandlerWrapper> securityHandlers = createSecurityHandlers();
						handlerArray.addAll(securityHandlers);
					}
				}
				// Add resource handlers for aliases
				handlerArray.addAll(createResourceProviders());
				// The servlet contexts are copied out of the collection and added one by one,
				// instead of adding the collection itself.
				for (Handler h : createContextHandlers().getHandlers()) {
					handlerArray.add(h);
				}
				
				// Starting Dataset process 
				Bundle bundle = Platform.getBundle("com.ibm.rational.test.lt.server");
				URL setupUrl = bundle.getEntry("datasets/datasets-service.jar");
				String path = FileLocator.toFileURL(setupUrl).getPath();
				
				// FileLocator yields a URL path such as /C:/dir/datasets-service.jar; the leading
				// slash is dropped and, on Windows, slashes become backslashes, giving
				// C:\dir\datasets-service.jar.
				if (path.startsWith("/")) {
					path = path.substring(1, path.length());
				}
				if (File.separator.equals("\\")) {
					path = path.replaceAll("/", "\\\\");
				}
				
				
				 // These preferences come from the plug-in singleton rather than from the
				 // preferences field used elsewhere in this method.
				 ServerPreferences serverPreferences =
						 RPTServerBundlePlugin.getDefault().getPreferences();

				 LoadGenerationCommunicationPreferences commPreferences = serverPreferences
							.getLoadGeneration();

				int nonSecurePort = commPreferences.getNonSecurePort();
				// A non-numeric rptAgentServerBasePort throws here and fails the whole start.
				if (System.getProperty("rptAgentServerBasePort") != null) {
				nonSecurePort = Integer.parseInt(System.getProperty("rptAgentServerBasePort"));
				}

				String os = System.getProperty("os.name").toLowerCase();
				StringBuilder command = new StringBuilder();


				// On Windows both the leading value and the jar path are wrapped in double quotes;
				// elsewhere they are appended unquoted and the jar path gets its leading slash
				// back.
				if (os.indexOf("windows") != -1) {
					command.append("\"" + JavaClassPathUtil.getClassPath() + "\"" + " -jar " + "\"" + path
							+ "\"");
				} else {
					command.append(JavaClassPathUtil.getClassPath() + " -jar " + "/" + path);
				}

				// The dataset service listens one port above the agent base port, so a base of
				// 7080 gives --server.port=7081.
				command.append(" --spring.profiles.active=wb --server.port=" + (nonSecurePort + 1));
				// A dataset process left by an earlier start is killed and awaited, so the old and
				// new instances do not both run.
				if (dataSetProcess != null) {
					dataSetProcess.destroyForcibly().waitFor();
				}
				dataSetProcess = Runtime.getRuntime().exec(command.toString());


				// Reads and discards the child's standard output until end of stream, so the child
				// does not stall on a full pipe; a read error is logged at level 19 and ends the
				// thread.
				Thread outputDrainer = new Thread() {
					@Override
					public void run() {
						try {

							int c;
							while ((c = dataSetProcess.getInputStream().read()) >= 0) {

							}

						} catch (IOException e) {
							if(pdLog.wouldLog(ltPlugin, 19))
							{
								pdLog.log(ltPlugin, "RPTS1515I_UNEXPECTED_EXCEPTION_DATASET_PROCESS", 19, e);
							}
						}
					}
				};

				outputDrainer.start();
				

				

				// Final handler order: form-auth contexts, resource providers, servlet contexts,
				// then any web archives, with DefaultHandler last so unmatched requests still get
				// a response without a context listing.
				handlerList.setHandlers(handlerArray.toArray(new Handler[0]));
				addWebAppContextHandler(handlerList);
				DefaultHandler handler = new DefaultHandler();
				handler.setShowContexts(false);
				handlerList.addHandler(handler);

				server.setHandler(handlerList);
				// Jetty starts with a context class loader wrapping this bundle's class loader,
				// and the caller's loader is put back once start returns.
				ClassLoader osgiLoader = RPTServerBundlePlugin.class.getClassLoader();
				ClassLoader cl = Thread.currentThread().getContextClassLoader();
				DelegateClassloader dcl = new DelegateClassloader(osgiLoader);
				Thread.currentThread().setContextClassLoader(dcl);
				server.start();

				// restore the original context class loader
				Thread.currentThread().setContextClassLoader(cl);
				// A non-empty failureError here means the server started with some ports busy; the
				// message is logged, and the running state still comes from the lifecycle
				// listener.
				if (failureError.length() != 0) {
					if (pdLog.wouldLog(ltPlugin, 69)) {
						pdLog.log(ltPlugin, "RPTS1000E_UNEXPECTED_EXCEPTION_SERVER_STARTUP", 69, new String[] { failureError.toString() }); //$NON-NLS-1$
					}
				}
			}

			catch (Throwable t) {
				// A failure nature already set, such as the port-binding one, is kept; any other
				// throwable counts as unknown.
				if (failureNature == null) {
					failureNature = ServiceFailureNature.UNKNOWN_FAILURE;
				}

				// Without earlier text, the throwable's message becomes the error; otherwise the
				// existing text, for example the busy-port list, is what gets logged and reported.
				if (failureError.length() == 0) {
					failureError.append(pdLog.prepareMessage(ltPlugin, "RPTS1000E_UNEXPECTED_EXCEPTION_SERVER_STARTUP",
							69, new String[] { t.getMessage() }));
					if (pdLog.wouldLog(ltPlugin, 69)) {
						pdLog.log(ltPlugin, "RPTS1000E_UNEXPECTED_EXCEPTION_SERVER_STARTUP", 69,
								new String[] { t.toString() }, t);
					}

				} else {
					if (pdLog.wouldLog(ltPlugin, 69)) {
						pdLog.log(ltPlugin, "RPTS1000E_UNEXPECTED_EXCEPTION_SERVER_STARTUP", 69,
								new String[] { failureError.toString() });
					}
				}
				isRunning = false;
				isInProcessOfStarting = false;
				NextgenLiaison.INSTANCE.setServerStartStatus(false, failureError.toString());
			}

			// Registration happens even after a failed start, because waitIfStartingUp waits for
			// it; callers then check isRunningSuccessfully and getStartupError.
			if (serviceRegistration == null) {
				serviceRegistration = activator.registerService(IRptServerService.class.getName(),
						RptServerStartupServiceImpl.this, null);
			}

			NextgenLiaison.INSTANCE.registerService(RptServerStartupServiceImpl.this);

			// Failure to write the URL file is only logged and does not change the running state.
			try {
				writeServerURL();
			} catch (Exception e) {
				if (pdLog.wouldLog(ltPlugin, 69)) {
					pdLog.log(ltPlugin, "RPTS1003E_CANNOT_WRITE_SERVER_URL", 69,
							new String[] { RPTServerBundlePlugin.getDefault().getStateLocation().toOSString() }, e);
				}
			}
		}
	}

	/**
	 * Writes the server URL into ServerURL.txt in the plug-in state location, replacing any
	 * earlier content, and marks the file for deletion when the JVM exits.
	 */
	private static void writeServerURL() throws FileNotFoundException {
		File file = new File(RPTServerBundlePlugin.getDefault().getStateLocation().toFile(), SERVERURL_FILE_NAME);
		PrintWriter out = new PrintWriter(file);

		try {
			out.write(RPTServerUtilities.getServerUrl(true));
		} finally {
			if (out != null)
				out.close();
		}

		file.deleteOnExit();
	}

	/**
	 * Builds a web application from a WAR file: its temp directory is not kept between runs, and
	 * the WAR's own classes are preferred over the parent loader's.
	 */
	private static WebAppContext getWebApplicationResourceHandler(Path warFile) {

		WebAppContext wac = new WebAppContext();

		wac.setWar(warFile.toString());
		wac.setPersistTempDirectory(false);
		wac.setParentLoaderPriority(false);

		// Use a PT_JETTY folder under the workspace as the Jetty temp directory.
		try
		{
			File folder = ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile();
			File jettyDir = new File(folder, PT_JETTY);
			if(!jettyDir.exists())
			{
				jettyDir.mkdirs();
			}
			wac.setTempDirectory(jettyDir);	
	
		}
		catch (Exception e)
		{
			// The workspace may be unavailable; the default temp directory is kept.
		}
		
		// Stops Jetty from running the two named websocket container initializers when this web
		// app starts; the value is a regular expression with | separating the class names.
		wac.setAttribute("org.eclipse.jetty.containerInitializerExclusionPattern",
                "org.eclipse.jetty.websocket.jsr356.server.deploy.WebSocketServerContainerInitializer"
                + "|org.eclipse.jetty.websocket.server.NativeWebSocketServletContainerInitializer");
		
		return wac;
	}

	/**
	 * Builds basic authentication for one user taken from the remote-access settings and granted
	 * the report-view role, with every path under the context requiring that role. Requests whose
	 * local port equals portException, the loopback port, skip the check entirely.
	 */
	private static final SecurityHandler basicAuth(UserAuthentication userSpec, final int portException) throws IOException {

		HashLoginService loginService = new HashLoginService();
		UserStore uStore = new UserStore();
		uStore.addUser(userSpec.getUserName(), Credential.getCredential(userSpec.getUserPassword()), new String[] { Roles.REPORT_VIEW_ROLE.asString() });
		loginService.setUserStore(uStore);
		loginService.setName(REALM);
		// specify role-name for rest service, we use same for all services.
		Constraint constraint = new Constraint();
		constraint.setName("BASIC");
		constraint.setRoles(new String[] { Roles.REPORT_VIEW_ROLE.asString() });
		constraint.setAuthenticate(true);

		ConstraintMapping cm = new ConstraintMapping();
		cm.setConstraint(constraint);
		cm.setPathSpec("/*");

		
		ConstraintSecurityHandler csh = new ConstraintSecurityHandler() {
			@Override
			protected boolean checkSecurity(Request request) {
				//bypass the security if request is local
				if (request.getLocalPort() == portException) {
					// Returning false tells Jetty that this request needs no security checking.
					return false;
				}
				return super.checkSecurity(request);
			}
		};
		csh.setAuthenticator(new BasicAuthenticator());
		csh.setRealmName(REALM);
		csh.addConstraintMapping(cm);
		csh.setLoginService(loginService);

		return csh;

	}

	/**
	 * Form-authenticated counterpart of basicAuth: the same single-user login, plus a mapping with
	 * no authentication for each exception path.
	 */
	private static final SecurityHandler formAuth(UserAuthentication userSpec, String formUri, final int portException, List<String> exceptions) {
		Constraint constraint = new Constraint();
		constraint.setName("FORM");
		constraint.setRoles(new String[] { Roles.REPORT_VIEW_ROLE.asString() });
		constraint.setAuthenticate(true);
		
		List<ConstraintMapping> exceptionConstraintMappings = new ArrayList<>();
		for(String exception: exceptions) {
			// A new Constraint does not require authentication, so these paths, for example
			// /login.css, are reachable without logging in.
			Constraint c = new Constraint();
			ConstraintMapping constraintMapping = new ConstraintMapping();
			constraintMapping.setConstraint(c);
			constraintMapping.setPathSpec(exception);
			exceptionConstraintMappings.add(constraintMapping);
		}

		ConstraintMapping constraintMapping = new ConstraintMapping();
		constraintMapping.setConstraint(constraint);
		constraintMapping.setPathSpec("/*");

		ConstraintSecurityHandler securityHandler = new ConstraintSecurityHandler() {
			@Override
			protected boolean checkSecurity(Request request) {
				if (request.getLocalPort() == portException) {
					return false;
				}
				return super.checkSecurity(request);
			}
		};
		for(ConstraintMapping cm: exceptionConstraintMappings) {
			securityHandler.addConstraintMapping(cm);
		}
		securityHandler.addConstraintMapping(constraintMapping);

		HashLoginService hashLoginService = new HashLoginService();
		UserStore uStore = new UserStore();
		uStore.addUser(userSpec.getUserName(), Credential.getCredential(userSpec.getUserPassword()),
				new String[] { Roles.REPORT_VIEW_ROLE.asString() });
		hashLoginService.setUserStore(uStore);
		hashLoginService.setName(REALM);
		securityHandler.setLoginService(hashLoginService);

		// formUri serves as both login page and error page; false means the browser is redirected
		// to it rather than the request being forwarded.
		FormAuthenticator authenticator = new FormAuthenticator(formUri, formUri, false);
		authenticator.setAlwaysSaveUri(true);
		// with always save uri, we shall be able to return where the user left off
		// rather than landing on the original home page.
		securityHandler.setAuthenticator(authenticator);

		return securityHandler;

	}

	/**
	 * Limits servlets in web-constraint contexts to requests that arrive on a port in
	 * authorizedPortListForReports; on any other port it returns without invoking the servlet.
	 */
	private class PortController extends ServletHandler {
		@Override
		public void doHandle(String path, Request jettyReq, HttpServletRequest req, HttpServletResponse res)
				throws IOException, ServletException {
			if (authorizedPortListForReports.contains(req.getLocalPort())) {
				super.doHandle(path, jettyReq, req, res);
			}
		}
	}

	@Override
	public void unregister() {
		// Jetty is stopped only when it reported itself started; the dataset process and the OSGi
		// registration are released in either case.
		if (isRunningSuccessfully() && server != null) {
			try {
				server.stop();
			} catch (Exception e) {
				if (pdLog.wouldLog(ltPlugin, 15)) {
					pdLog.log(ltPlugin, "RPTS1510E_UNEXPECTED_EXCEPTION_SERVER_STOP", 15,
							new String[] { e.toString() });
				}
			}
		}
		
		if(dataSetProcess != null)
			dataSetProcess.destroyForcibly();

		if (serviceRegistration != null) {
			serviceRegistration.unregister();
		}
	}

	/**
	 * Turns one ResourceProvider or alias element into an RPTResourceHandler and appends it to
	 * ret; elements of other kinds, and providers whose bundle is not installed, add nothing.
	 */
	private void processResourceProvider(ArrayList<ResourceHandler> ret, IConfigurationElement client) throws IOException {
		if (client.getName().compareTo(ELEMENT_RESOURCEPROVIDER) == 0 || client.getName().compareTo(ATTR_ALIAS) == 0) {
			List<String> aliases = new ArrayList<>();
			// Every alias child contributes its value attribute, and an element with no alias
			// children gives an empty alias list.
			IConfigurationElement[] aliasElements = client.getChildren(ATTR_ALIAS);
			for (IConfigurationElement aliasElement : aliasElements) {
				aliases.add(aliasElement.getAttribute(ATTR_VALUE));
			}
			String rootDir = client.getAttribute(ATTR_ROOTDIR);
			// Defaults: rootDir falls back to "resources" and the bundle to the contributing
			// element's namespace.
			if (rootDir == null)
				rootDir = VALUE_RESOURCES;

			String bundleid = client.getAttribute(ATTR_BUNDLEID);
			if (bundleid == null)
				bundleid = client.getNamespaceIdentifier();

			IResponseHeaderHandler handler = null;

			if (client.getAttribute(ATTR_RESPONSE_HEADER_HANDLER) != null) {
				try {
					// A header handler that cannot be created is logged, and the provider is still
					// built with a null handler.
					handler = (IResponseHeaderHandler) client.createExecutableExtension(ATTR_RESPONSE_HEADER_HANDLER);
				} catch (CoreException e) {
					RPTServerBundlePlugin.getDefault().getLog()
							.log(new Status(IStatus.ERROR, "com.ibm.rational.test.lt.server", e.getMessage(), e));
				}
			}
			if (Platform.getBundle(bundleid) != null) {
				final URL home = FileLocator.resolve(Platform.getBundle(bundleid).getEntry("/"));
				RPTResourceHandler provider = null;

				String constraintGroup = client.getAttribute(CONSTRAINT_GROUP_ATTR);
				// Only the web constraint group receives the authorized port list; other providers
				// get null.
				if (constraintGroup != null && constraintGroup.compareTo(WEB_CONSTRAINT_GROUP) == 0) {
					provider = new RPTResourceHandler(aliases, handler,
							authorizedPortListForReports);
				} else {
					provider = new RPTResourceHandler(aliases, handler, null);
				}
				// When the bundle resolves to a jar URL, the base is plain string concatenation
				// and needs the URL to end in '/', for example jar:file:/p.jar!/ plus resources;
				// otherwise it is an absolute path under the bundle's directory.
				boolean isJar = (JAR_EXTENSION.equals(home.getProtocol()));
				if (isJar) {
					provider.setResourceBase(home.toString() + rootDir);
				} else {
					File homeFile = FileLocator.getBundleFile(Platform.getBundle(bundleid));
					provider.setResourceBase(new File(homeFile, rootDir).getAbsolutePath());
				}
				
				ret.add(provider);
			}

		}
	}

	/**
	 * Wraps a ResourceHandler as context, then a session handler with a two-hour inactivity limit,
	 * then form security; localPort must already be chosen, because the bypass port is fixed here.
	 */
	private ContextHandler createSecurityHandler(String contextPath, String formUri, List<String> exceptions) {
		SecurityHandler securityHandler = formAuth(preferences.getRemoteAccess().getUserAuthentication(), formUri,
				localPort, exceptions);
		securityHandler.setHandler(new ResourceHandler());

		SessionHandler sessionHandler = new SessionHandler();
		sessionHandler.setMaxInactiveInterval(INACTIVITY_IN_SECONDS);
		sessionHandler.setHandler(securityHandler);

		ContextHandler context = new ContextHandler(contextPath);
		context.setHandler(sessionHandler);
	
		return context;

	}

	// Adds a handler for every WebArchive extension whose locator yields an existing war file
	private void addWebAppContextHandler(HandlerList hList) {
		// A null list is ignored.
		if (hList == null) {
			return;
		}
		for (IConfigurationElement serviceElement : clients) {
			if (serviceElement.getName().equals("WebArchive")) {

				// Each WebArchive element with a locator is asked for its WAR path; a null or
				// nonexistent path is skipped, and a locator that cannot be created is logged.
				if (serviceElement.getAttribute("locator") != null) {
					try {
						IWebArchiveLocator iwal = (IWebArchiveLocator) serviceElement.createExecutableExtension("locator");
						Path warPath = iwal.getWebArchiveLocation();
						if (warPath != null && warPath.toFile().exists()) {
							// Web apps are appended after the handlers already in the list.
							hList.addHandler(getWebApplicationResourceHandler(warPath));
						}
					} catch (CoreException e) {
						RPTServerBundlePlugin.getDefault().getLog()
								.log(new Status(IStatus.ERROR, "com.ibm.rational.test.lt.server", e.getMessage(), e));
					}
				}
			} // end if element is WebArchive
		}

	}

	/**
	 * Only Service and Application elements become servlet contexts.
	 */
	private static boolean isServiceOrApplication(String elemName) {
		if ("Service".equals(elemName) || "Application".equals(elemName)) {
			return true;
		}
		return false;
	}

	private ContextHandlerCollection createContextHandlers() throws IOException {

		ContextHandlerCollection contexts = new ContextHandlerCollection();

		// First sort aliases is order so that "/abc/def" is before "/abc" in
		// the output
		List<IConfigurationElement> sortedClients = new ArrayList<>();

		// Insertion sort into descending alias order: the scan stops at the first sorted alias
		// smaller than the new one. Example: inserting "abc" and then "abc/def" gives ["abc/def",
		// "abc"], so the longer path comes first.
		for (IConfigurationElement serviceElement : clients) {
			if (!isServiceOrApplication(serviceElement.getName()))
				continue;

			String alias = serviceElement.getAttribute(ATTR_ALIAS);
			int index = 0;

			for (index = 0; index < sortedClients.size(); index++) {
				IConfigurationElement sortedClient = sortedClients.get(index);
				String sortedAlias = sortedClient.getAttribute(ATTR_ALIAS);
				int compareTo = sortedAlias.compareTo(alias);
				// On an equal alias, a conflict message is printed to standard error and the scan
				// continues.
				if (compareTo == 0) {
					System.err.println(
							"in com.ibm.rational.test.lt.server.impl.RptServerStartupServiceImpl.createContextHandlers(), detected alias conflict: '"
									+ alias + "' handled by " + sortedClient.getAttribute("handler") + " and "
									+ serviceElement.getAttribute("handler") + "; second one is ignored");
				} else if (compareTo < 0) {
					break;
				}
			}
			sortedClients.add(index, serviceElement);
		}
		// Now create the context handlers

		for (IConfigurationElement serviceElement : sortedClients) {
			String alias = serviceElement.getAttribute(ATTR_ALIAS);

			String path = "/" + alias; //$NON-NLS-1$
			// Passing contexts as the parent adds the new context to the collection.
			ServletContextHandler context = new ServletContextHandler(contexts, path);
			String elementConGroup = serviceElement.getAttribute(CONSTRAINT_GROUP_ATTR);
			// Web-group contexts serve only allowed ports through PortController and, under remote
			// basic authentication, require a login except on the loopback port.
			if (elementConGroup != null && elementConGroup.compareTo(WEB_CONSTRAINT_GROUP) == 0) {
				context.setServletHandler(new PortController());
				if (preferences.isAllowRemoteAccess() && preferences.getRemoteAccess().getUserAuthenticationType() == UserAuthenticationType.BasicAuth) {
					context.setSecurityHandler(basicAuth(preferences.getRemoteAccess().getUserAuthentication(),
							localPort));

				}
			}
			HttpServlet o = null;
			// A Service names an HttpServlet class in its handler attribute; if that class cannot
			// be created, the context stays without a servlet.
			if ("Service".equals(serviceElement.getName())) {
				try {
					o = (HttpServlet) serviceElement.createExecutableExtension("handler");
				} catch (CoreException e) {
					o = null;
					e.printStackTrace();
				}

			} else if ("Application".equals(serviceElement.getName())) {
				// An Application is served through a Jersey ServletContainer built from the
				// element's resource configuration.
				o = new ServletContainer(JerseyConfigLoader.loadResourceConfig(serviceElement));
			} else {
				throw new IllegalStateException();
			}

			if (o != null) {

				// The servlet takes every path under the context, and form content size is
				// unlimited.
				context.addServlet(new ServletHolder((o)), "/*");
				context.setMaxFormContentSize(Integer.MAX_VALUE);

			}
		}
		return contexts;
	}

	// NOTE: For JAR urls, a trailing '/' must be used for the resourceBase
	
	private ArrayList<ResourceHandler> createResourceProviders() throws IOException {

		final ArrayList<ResourceHandler> ret = new ArrayList<>();
		// Each contributed element is offered to processResourceProvider, which ignores elements
		// of other kinds.
		for (IConfigurationElement client : clients) {
			processResourceProvider(ret, client);
		}
		return ret;
	}

	/**
	 * Returns one security context per Security element when remote access uses form
	 * authentication, and an empty list otherwise.
	 */
	private List<HandlerWrapper> createSecurityHandlers() {
		List<HandlerWrapper> ret = new ArrayList<>();
		if (preferences.isAllowRemoteAccess()) {
			UserAuthenticationType authType = preferences.getRemoteAccess().getUserAuthenticationType();
			if (authType == UserAuthenticationType.FormAuth) {
				for (IConfigurationElement client : clients) {
					if (client.getName().compareTo(ELEMENT_SECURITY) == 0) {
						String contextPath = client.getAttribute(ATTR_CONTEXTPATH);
						// contextPath and each exception value gain a leading slash when it is
						// missing, so "reports" becomes "/reports".
						contextPath = contextPath.startsWith("/") ? contextPath : "/" + contextPath;
						String formUri = client.getAttribute(ATTR_FORM_URI);							
						final IConfigurationElement[] exceptionsElements = client.getChildren(ATTR_EXCEPTION);
						List<String> exceptions = new ArrayList<>();
						for (final IConfigurationElement exceptionElement: exceptionsElements) {
							final String exception = exceptionElement.getAttribute(ATTR_VALUE);
							exceptions.add(exception.startsWith("/") ? exception : "/" + exception);
						}
						if (contextPath != null) {
							ret.add(createSecurityHandler(contextPath, formUri, exceptions));
						}
					}
				}

			}
		}
		return ret;
	}

	@Override
	public boolean isRunningSuccessfully() {
		return isRunning;
	}

	/**
	 * Kept so a later restart can detach the previous listener before adding a new one.
	 */
	RestartListener restartListener = null;

	@Override
	public void restartService() {
		// The flag is set first, so waiters block through the whole restart.
		isInProcessOfStarting = true;
		if (isRunningSuccessfully() && server != null) {
			try {
				if (restartListener != null) {
					server.removeLifeCycleListener(restartListener);
				}
				restartListener = new RestartListener();
				server.addLifeCycleListener(restartListener);
				// The new start happens in RestartListener.lifeCycleStopped once the stop
				// completes.
				server.stop();

			} catch (Exception e) {
				e.printStackTrace();
				// A failed stop ends the restart attempt and marks the failure as unknown.
				failureNature = ServiceFailureNature.UNKNOWN_FAILURE;
				isInProcessOfStarting = false;
			}
		} else {
			// A server that is not running is started fresh instead of stopped.
			loadInBackgroundThread();
		}
	}

	@Override
	public void setExternalExecutionControl(boolean allowExternalControl) {
		this.allowExternalControl = allowExternalControl;
	}

	@Override
	public boolean getExternalExecutionControl(int remotePort) {
		// requests on the configured local port may always control execution
		if (remotePort == preferences.getLocalAccess().getLocalPort()) {
			return true;
		}
		// Every other port follows the last value set by setExternalExecutionControl or taken from
		// the remote-access preferences.
		return allowExternalControl;
	}

	@Override
	public void restartService(ServerPreferences pref) {
		// The preferences are replaced before restarting, so the connectors and handlers of the
		// new start follow pref.
		preferences = pref;
		restartService();
	}


	@Override
	public int getLocalWebReportServerPort() {
		// 0 until a start has chosen a port, and also when none of the ten probed ports was free.
		return localPort;
	}

	@Override
	public String getStartupError() {
		// null rather than an empty string when no error was recorded.
		if (failureError.length() > 0) {
			return failureError.toString();
		}
		return null;
	}

	@Override
	public ServiceFailureNature getServiceFailureNature() {
		// null until a start fails or finds busy ports; no later start resets it.
		return failureNature;
	}

	@Override
	public void waitIfStartingUp(long maxWaitMs) {
		if (pdLog.wouldLog(ltPlugin, 15)) {
			pdLog.log(ltPlugin, "RPTS1501I_SERVER_WAIT_STARTUP", 15, new String[] {
					"STARTING" + ", " + String.valueOf(serviceRegistration) + "," + String.valueOf(isInProcessOfStarting)
							+ "," + System.currentTimeMillis() });
		}

		// A non-positive limit means three minutes, so 0 becomes 180000 ms.
		if (maxWaitMs <= 0) {
			maxWaitMs = /* 3min */3 * 60 * 1000;
		}

		long waitUntil = System.currentTimeMillis() + maxWaitMs;
		// Waits in 50 ms steps until the service is registered and no start is in progress, or
		// until the limit passes; an interrupt ends the wait early.
		while (System.currentTimeMillis() < waitUntil &&
				( serviceRegistration == null || isInProcessOfStarting) ) {
			try {
				Thread.sleep(50);				
			} catch (InterruptedException e) {
				return;
			}
		}

		if (pdLog.wouldLog(ltPlugin, 15)) {
			pdLog.log(ltPlugin, "RPTS1501I_SERVER_WAIT_STARTUP", 15, new String[] {
					"ENDING" + ", " + String.valueOf(serviceRegistration) + "," + String.valueOf(isInProcessOfStarting)
							+ "," + System.currentTimeMillis() });
		}		
	}
}
