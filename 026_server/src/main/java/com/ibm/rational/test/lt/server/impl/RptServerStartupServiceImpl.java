/*
 * Runs an embedded Jetty server that serves web reports, load-generation agent traffic and REST
 * services contributed through the extension registry. loadInBackgroundThread and restartService
 * hand the work to a JettyLoader on a daemon thread. The loader builds the connectors, drops any
 * whose port already answers, launches a separate datasets Java process, mounts resource and
 * servlet handlers and starts the server. StartListener callbacks and the loader's catch block
 * keep the isRunning and isInProcessOfStarting flags current and report the outcome to
 * NextgenLiaison. After each attempt the instance registers itself as an OSGi service;
 * waitIfStartingUp polls that state, and unregister tears it all down.
 */
package com.ibm.rational.test.lt.server.impl;

import com.ibm.rational.test.lt.core.execution.NextgenLiaison;
import com.ibm.rational.test.lt.core.logging.IPDLog;
import com.ibm.rational.test.lt.core.logging.PDLog;
import com.ibm.rational.test.lt.server.IRptServerService;
import com.ibm.rational.test.lt.server.RPTServerBundlePlugin;
import com.ibm.rational.test.lt.server.extensibility.IResponseHeaderHandler;
import com.ibm.rational.test.lt.server.handlers.RPTResourceHandler;
import com.ibm.rational.test.lt.server.settings.LoadGenerationCommunicationPreferences;
import com.ibm.rational.test.lt.server.settings.RemoteAccessPreferences;
import com.ibm.rational.test.lt.server.settings.ServerPreferences;
import com.ibm.rational.test.lt.server.settings.UserAuthentication;
import com.ibm.rational.test.lt.server.users.Roles;
import com.ibm.rational.test.lt.server.utilities.RPTServerUtilities;

import java.io.File;
import java.io.FileInputStream;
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
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.Servlet;
import javax.servlet.http.HttpServlet;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jetty.security.ConstraintMapping;
import org.eclipse.jetty.security.ConstraintSecurityHandler;
import org.eclipse.jetty.security.HashLoginService;
import org.eclipse.jetty.security.SecurityHandler;
import org.eclipse.jetty.security.UserStore;
import org.eclipse.jetty.security.authentication.BasicAuthenticator;
import org.eclipse.jetty.server.ConnectionFactory;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.NetworkConnector;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.SecureRequestCustomizer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.server.handler.DefaultHandler;
import org.eclipse.jetty.server.handler.HandlerList;
import org.eclipse.jetty.server.handler.ResourceHandler;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.component.LifeCycle;
import org.eclipse.jetty.util.security.Constraint;
import org.eclipse.jetty.util.security.Credential;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.glassfish.jersey.servlet.ServletContainer;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * Its state is shared between the caller's thread, the loader thread and Jetty's lifecycle
 * callbacks, which is why the starting flag and the error buffer are volatile.
 */
public class RptServerStartupServiceImpl implements IRptServerService {

	IPDLog pdLog = PDLog.INSTANCE;
	RPTServerBundlePlugin ltPlugin = RPTServerBundlePlugin.getDefault();
	/**
	 * Read afresh on every load, so a restart with new preferences only takes effect once the next
	 * JettyLoader run builds the connectors.
	 */
	ServerPreferences preferences;
	BundleContext activator;
	/**
	 * Static, so the OSGi registration is shared by all instances; the loader registers only while
	 * it is null, which makes registration happen at most once.
	 */
	private static ServiceRegistration<?> serviceRegistration = null;
	Object lock = new Object();
	/**
	 * Refreshed from the remote-access preferences at the start of each load, but only when remote
	 * access is allowed; otherwise it keeps the value last set through
	 * setExternalExecutionControl.
	 */
	private boolean allowExternalControl = false;

	public RptServerStartupServiceImpl(BundleContext activator, ServerPreferences preferences) {
		this.activator = activator;
		this.preferences = preferences;
	}

	/**
	 * Set to true only by StartListener.lifeCycleStarted; failures, stops and the loader's catch
	 * block clear it.
	 */
	private boolean isRunning = false;
	/**
	 * Port picked by getWebReports_LocalConnector; stays 0 when none of the ten probed ports was
	 * free.
	 */
	private int localPort;
	/**
	 * Polled by waitIfStartingUp from other threads, hence volatile; it stays true from the
	 * request until Jetty reports started, stopped or failed.
	 */
	private volatile boolean isInProcessOfStarting = false;
	/**
	 * Null until a failure is seen; a port-binding failure set earlier in a load is kept by the
	 * catch block instead of being overwritten with UNKNOWN_FAILURE.
	 */
	private ServiceFailureNature failureNature = null;
	/**
	 * Replaced with a new buffer at the start of each load, so getStartupError only reports errors
	 * from the latest attempt.
	 */
	private volatile StringBuffer failureError = new StringBuffer();
	/**
	 * Static handle to the external datasets process, so a reload in any instance kills the
	 * previous process before launching a new one.
	 */
	private static Process dataSetProcess = null;

	private static String SERVERURL_FILE_NAME = "ServerURL.txt";

	/**
	 * The flag is raised before the thread starts so that a waitIfStartingUp call made right after
	 * this returns cannot slip through before the loader sets it. The thread is a daemon so it
	 * never keeps the JVM alive.
	 */
	public void loadInBackgroundThread() {
		isInProcessOfStarting = true;
		Thread loader = new Thread(new JettyLoader());
		loader.setDaemon(true);
		loader.start();
	}

	/**
	 * Filled once per instance by the initializer below; createResourceProviders and
	 * createContextHandlers both iterate this same array on every load.
	 */
	private final IConfigurationElement[] clients;
	{
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		clients = registry.getConfigurationElementsFor("com.ibm.rational.test.lt.server.RPTServerRestService"); //$NON-NLS-1$
	}

	/**
	 * Replaced with a new Server on each JettyLoader run; stop and restart act on the latest one.
	 */
	private Server server = null;

	/**
	 * Name of the keystore entry under the bundle's ssl folder, overridable with the
	 * rpt.keystoreName system property.
	 */
	private static final String RPT_KEY_PATH = System.getProperty("rpt.keystoreName", "rpt_keystore_v3.jks"); //$NON-NLS-1$  //$NON-NLS-2$

	/**
	 * Get the server key store file downloading from the server jar file if necessary.
	 *
	 * @return keyStoreFile The server keyStore file
	 */
	private static File setupServerKeyStore() throws IOException {

		// Each call creates a new uniquely named temp file, so every secure connector gets its own
		// copy, each removed when the JVM exits.
		File tmp = new File(System.getProperty("java.io.tmpdir")); //$NON-NLS-1$
		File keyStoreFile = File.createTempFile("rpt_keystore", null, tmp); //$NON-NLS-1$
		keyStoreFile.deleteOnExit();
		// The keystore is copied out of the bundle into a newly created file in the temp
		// directory.
		if (keyStoreFile.length() == 0) {
			Bundle bundle = Platform.getBundle("com.ibm.rational.test.lt.server"); //$NON-NLS-1$
			// If the bundle has no such entry, getEntry returns null and the resulting
			// NullPointerException propagates to the loader's catch block, which records a startup
			// failure.
			URL keyURL = bundle.getEntry("ssl/" + RPT_KEY_PATH); //$NON-NLS-1$
			InputStream in = keyURL.openStream();
			int rc;
			FileOutputStream fOut = new FileOutputStream(keyStoreFile);
			while ((rc = in.read()) != -1) {
				fOut.write(rc);
			}
			fOut.close();
			in.close();
		}

		return keyStoreFile;
	}

	/**
	 * The rptServerPort system property overrides the preference port; a non-numeric value throws
	 * NumberFormatException, which aborts the whole load through the loader's catch block.
	 */
	private ServerConnector getAgent_NonSecureConnector(final int port) {
		ServerConnector connector = new ServerConnector(server,
				new ConnectionFactory[] { new HttpConnectionFactory(createCommonConnectionConfig()) });
		int realport = port;
		if (System.getProperty("rptServerPort") != null) {
			realport = Integer.parseInt(System.getProperty("rptServerPort"));
		}
		connector.setPort(realport);
		applyCommonConnectorSettings(connector);
		return connector;
	}

	/**
	 * Agent and remote web-report HTTPS connectors use the same TLS setup; only the port differs.
	 */
	private ServerConnector getAgent_SecureConnector(final int port)
			throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
		// See getWebReports_SecureConnector()
		return getWebReports_SecureConnector(port);
	}

	/**
	 * Compares the java.vendor property, ignoring case; a missing property counts as no match. The
	 * result picks the default protocol name and decides whether older protocols are excluded.
	 */
	public static boolean isIbmJvm() {
		String vendor = System.getProperty("java.vendor");
		if (vendor != null && vendor.toLowerCase().startsWith("ibm")) {
			return true;
		}
		return false;
	}

	/**
	 * Protocol choice runs in strict precedence: an explicit rpt.jettySSLProtocol wins; otherwise
	 * rpt.jettyTLSv1.2=true forces TLSv1.2 and, on non-matching vendors, excludes TLSv1 and
	 * TLSv1.1; otherwise a vendor-dependent default applies. The rpt.jettySSLExcludeProtocols list
	 * is applied in every case.
	 */
	private ServerConnector getWebReports_SecureConnector(final int port)
			throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
		boolean onlyTLSV12 = Boolean.parseBoolean(System.getProperty("rpt.jettyTLSv1.2", "false"));
		String jettySSLProtocol = System.getProperty("rpt.jettySSLProtocol");
		String jettySSLExcludeProtocols = System.getProperty("rpt.jettySSLExcludeProtocols");

		SslContextFactory sslFactory = new SslContextFactory();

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
			// The bar is wrapped in a character class because a bare | is regex alternation;
			// "TLSv1|TLSv1.1" yields two entries.
			String[] excludeSet = jettySSLExcludeProtocols.split("[|]");
			sslFactory.addExcludeProtocols(excludeSet);
		}

		// A keystore failure here throws out of getAllConnectors and fails the whole load, not
		// just this connector.
		File keystoreFile = setupServerKeyStore();

		// The one loaded keystore is used below both as key store and trust store.
		KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
		char[] password = "password".toCharArray();
		FileInputStream fis = new FileInputStream(keystoreFile);
		ks.load(fis, password);
		fis.close();

		sslFactory.setKeyStore(ks);
		sslFactory.setKeyStorePassword("password");
		sslFactory.setTrustStore(ks);
		sslFactory.setTrustStorePassword("password");
		sslFactory.setTrustAll(false);
		// setExcludeCipherSuites replaces the exclusion list, so it must come before the add
		// calls; placed after them it would discard everything they added.
		sslFactory.setExcludeCipherSuites("SSL_ECDHE_RSA_WITH_3DES_EDE_CBC_SHA");
		sslFactory.addExcludeCipherSuites("SSL_RSA_WITH_3DES_EDE_CBC_SHA");
		sslFactory.addExcludeCipherSuites("TLS_ECDH_ECDSA_WITH_3DES_EDE_CBC_SHA");
		sslFactory.addExcludeCipherSuites("TLS_ECDH_RSA_WITH_3DES_EDE_CBC_SHA");
		sslFactory.addExcludeCipherSuites("TLS_ECDHE_ECDSA_WITH_3DES_EDE_CBC_SHA");
		sslFactory.addExcludeCipherSuites("TLS_ECDHE_RSA_WITH_3DES_EDE_CBC_SHA");
		sslFactory.addExcludeCipherSuites("SSL_DHE_RSA_WITH_3DES_EDE_CBC_SHA");
		sslFactory.addExcludeCipherSuites("SSL_DHE_DSS_WITH_3DES_EDE_CBC_SHA");
		sslFactory.addExcludeCipherSuites("SSL_RSA_WITH_DES_CBC_SHA");
		sslFactory.addExcludeCipherSuites("SSL_DHE_RSA_WITH_DES_CBC_SHA");
		sslFactory.addExcludeCipherSuites("SSL_DHE_DSS_WITH_DES_CBC_SHA");
		sslFactory.addExcludeCipherSuites("SSL_RSA_EXPORT_WITH_DES40_CBC_SHA");
		sslFactory.addExcludeCipherSuites("SSL_DHE_RSA_EXPORT_WITH_DES40_CBC_SHA");
		sslFactory.addExcludeCipherSuites("SSL_DHE_DSS_EXPORT_WITH_DES40_CBC_SHA");
		sslFactory.addExcludeCipherSuites("SSL_DH_anon_WITH_3DES_EDE_CBC_SHA");
		sslFactory.addExcludeCipherSuites("SSL_DH_anon_WITH_DES_CBC_SHA");
		sslFactory.addExcludeCipherSuites("SSL_DH_anon_EXPORT_WITH_DES40_CBC_SHA");
		sslFactory.addExcludeCipherSuites("TLS_ECDH_anon_WITH_3DES_EDE_CBC_SHA");
		sslFactory.addExcludeCipherSuites("TLS_KRB5_WITH_3DES_EDE_CBC_SHA");
		sslFactory.addExcludeCipherSuites("TLS_KRB5_WITH_3DES_EDE_CBC_MD5");
		sslFactory.addExcludeCipherSuites("TLS_KRB5_WITH_DES_CBC_SHA");
		sslFactory.addExcludeCipherSuites("TLS_KRB5_WITH_DES_CBC_MD5");
		sslFactory.addExcludeCipherSuites("TLS_KRB5_EXPORT_WITH_DES_CBC_40_SHA");
		sslFactory.addExcludeCipherSuites("TLS_KRB5_EXPORT_WITH_DES_CBC_40_MD5");

		HttpConfiguration httpsConfig = createCommonConnectionConfig();
		httpsConfig.addCustomizer(new SecureRequestCustomizer());

		// The SSL factory comes before the HTTP factory so TLS is negotiated first and the
		// decrypted bytes are passed on as HTTP.
		ServerConnector sslConnector = new ServerConnector(server, sslFactory,
				new ConnectionFactory[] { new HttpConnectionFactory(httpsConfig) });
		sslConnector.setPort(port);
		applyCommonConnectorSettings(sslConnector);
		return sslConnector;
	}

	/**
	 * Probes ten consecutive ports from the preferred one and binds the first where nothing
	 * answers; with a preference of 8080 it tries 8080 through 8089. If all answer, the connector
	 * gets port 0 and getLocalWebReportServerPort reports 0.
	 */
	private ServerConnector getWebReports_LocalConnector() {
		ServerConnector connector = new ServerConnector(server,
				new ConnectionFactory[] { new HttpConnectionFactory(createCommonConnectionConfig()) });
		localPort = 0;
		/*
		 * look for a free port to bind the server to
		 */
		final int MAX_PORT = preferences.getLocalAccess().getLocalPort() + 10;
		for (int i = preferences.getLocalAccess().getLocalPort(); i < MAX_PORT; i++) {
			if (isPortAvailable(i)) {
				localPort = i;
				break;
			}
		}
		connector.setPort(localPort);
		applyCommonConnectorSettings(connector);
		return connector;
	}

	private HttpConfiguration httpConfig = null;

	/**
	 * Lazily builds one HttpConfiguration that every connector of this instance shares, and it
	 * survives restarts; synchronized so concurrent callers cannot create two.
	 */
	private synchronized HttpConfiguration createCommonConnectionConfig() {
		if (this.httpConfig == null) {
			this.httpConfig = new HttpConfiguration();

			/** Allow large request headers */
			this.httpConfig.setRequestHeaderSize(20000);

			/** Don't show jetty version */
			this.httpConfig.setSendServerVersion(false);
		}

		return httpConfig;
	}

	/**
	 * rptServerMaxIdleTime is in seconds and defaults to 4000, giving 4,000,000 ms; "60" gives
	 * 60,000 ms. Because idleTime is assigned the default before parsing, a non-numeric value is
	 * logged and the default still applies.
	 */
	private void applyCommonConnectorSettings(ServerConnector connector) {
		int idleTime = 4000 * 1000;
		try {
			String idleStr = System.getProperty("rptServerMaxIdleTime", String.valueOf(4000));

			/* Convert seconds to milliseconds */
			idleTime = 1000 * Integer.parseInt(idleStr);
		} catch (NumberFormatException e) {
			pdLog.log(ltPlugin, "RPTS1000E_UNEXPECTED_EXCEPTION_SERVER_STARTUP", 69, //$NON-NLS-1$
					new String[] {
							e.toString() + " invalid rptServerMaxIdleTime option." }, //$NON-NLS-1$
					e);
		}
		connector.setIdleTimeout(idleTime);
	}

	private ServerConnector getWebReports_NonSecureConnector(final int port) {
		ServerConnector connector = new ServerConnector(server,
				new ConnectionFactory[] { new HttpConnectionFactory(createCommonConnectionConfig()) });
		connector.setPort(port);
		applyCommonConnectorSettings(connector);
		return connector;
	}

	/**
	 * Shared by the login service and the security handler built in basicAuth; both must carry the
	 * same realm name.
	 */
	static String REALM = "RptRealm"; //$NON-NLS-1$

	/**
	 * Standard start listener
	 */
	private class StartListener implements LifeCycle.Listener {

		/**
		 * Fills the error buffer, marks an unknown failure and tells NextgenLiaison the start
		 * failed, then clears both flags so waitIfStartingUp stops waiting.
		 */
		public void lifeCycleFailure(LifeCycle event, Throwable t) {
			failureError.append(pdLog.prepareMessage(ltPlugin, "RPTS1000E_UNEXPECTED_EXCEPTION_SERVER_STARTUP", //$NON-NLS-1$
					69, new String[] { t.toString() }));
			if (pdLog.wouldLog(ltPlugin, 69)) {
				pdLog.log(ltPlugin, "RPTS1000E_UNEXPECTED_EXCEPTION_SERVER_STARTUP", //$NON-NLS-1$
						69, new String[] { t.toString() }, t);
			}
			failureNature = ServiceFailureNature.UNKNOWN_FAILURE;
			// Let the runtime thread know that the server didn't start
			NextgenLiaison.INSTANCE.setServerStartStatus(false, failureError.toString());
			isInProcessOfStarting = false;
			isRunning = false;
		}

		/**
		 * Clears the starting flag and sets running, which ends a waitIfStartingUp loop as long as
		 * the service is registered.
		 */
		public void lifeCycleStarted(LifeCycle event) {
			if (pdLog.wouldLog(ltPlugin, 15)) {
				pdLog.log(ltPlugin, "RPTS1500I_SERVER_LIFECYCLE_EVENT", 15, //$NON-NLS-1$
						new String[] { "STARTED" });
			}

			isInProcessOfStarting = false;
			isRunning = true;

			// Let the runtime thread know the server successfully started.
			NextgenLiaison.INSTANCE.setServerStartStatus(true, null);
		}

		public void lifeCycleStarting(LifeCycle event) {
			if (pdLog.wouldLog(ltPlugin, 15)) {
				pdLog.log(ltPlugin, "RPTS1500I_SERVER_LIFECYCLE_EVENT", 15, //$NON-NLS-1$
						new String[] { "STARTING" });
			}
		}

		/**
		 * Clears both flags; RestartListener relies on this running first and then raises the
		 * starting flag again.
		 */
		public void lifeCycleStopped(LifeCycle event) {
			if (pdLog.wouldLog(ltPlugin, 15)) {
				pdLog.log(ltPlugin, "RPTS1500I_SERVER_LIFECYCLE_EVENT", 15, //$NON-NLS-1$
						new String[] { "STOPPED" });
			}
			isRunning = false;
			isInProcessOfStarting = false;
		}

		public void lifeCycleStopping(LifeCycle event) {
			if (pdLog.wouldLog(ltPlugin, 15)) {
				pdLog.log(ltPlugin, "RPTS1500I_SERVER_LIFECYCLE_EVENT", 15, //$NON-NLS-1$
						new String[] { "STOPPING" });
			}
		}

	}

	/**
	 * This start listener will be triggered after the server is stopped, and then
	 * it will start the server with configurations again.
	 */
	private class RestartListener extends StartListener {

		/**
		 * Calls super first so the base class can clear the flags, then raises the starting flag
		 * again before spawning the loader. This means waiters never see a gap between the stop
		 * and the new start.
		 */
		@Override
		public void lifeCycleStopped(LifeCycle event) {
			super.lifeCycleStopped(event);
			isInProcessOfStarting = true;
			/* trigger the server to re-start; it needs to be done in another thread */
			Thread loader = new Thread(new JettyLoader());
			loader.setDaemon(true);
			loader.start();
		}

	}

	/**
	 * Builds connectors in a fixed order: local, remote plain HTTP (only when remote security is
	 * not required), remote HTTPS, agent HTTP, agent HTTPS (when agents are secure or rptRemoteWB
	 * is true) and port 443 when rptRemoteWB is true. Any whose port already answers is moved into
	 * portAlreadyConsumed. Must run before createContextHandlers because it sets localPort, which
	 * basicAuth uses.
	 */
	private NetworkConnector[] getAllConnectors(ArrayList<NetworkConnector> portAlreadyConsumed)
			throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
		ArrayList<NetworkConnector> connectors = new ArrayList<NetworkConnector>();

		/* the local access connector is always added */
		connectors.add(getWebReports_LocalConnector());

		/* the remote connectors are optional */
		if (preferences.isAllowRemoteAccess()) {
			RemoteAccessPreferences remotePreferences = preferences.getRemoteAccess();
			if (!remotePreferences.isSecurityRequired()) {
				connectors.add(getWebReports_NonSecureConnector(remotePreferences.getNonSecurePort()));
			}

			connectors.add(getWebReports_SecureConnector(remotePreferences.getSecurePort()));
		}

		LoadGenerationCommunicationPreferences agentPrefs = preferences.getLoadGeneration();
		connectors.add(getAgent_NonSecureConnector(agentPrefs.getNonSecurePort()));

		if (agentPrefs.isSecure() || Boolean.parseBoolean(System.getProperty("rptRemoteWB", "false"))) {
			connectors.add(getAgent_SecureConnector(agentPrefs.getSecurePort()));
		}

		if (Boolean.parseBoolean(System.getProperty("rptRemoteWB", "false"))) {
			connectors.add(getAgent_SecureConnector(443));
		}

		// Connection info used when Runtime creates/sends it's messages
		NextgenLiaison.INSTANCE.setNonSecurePort(agentPrefs.getNonSecurePort());
		NextgenLiaison.INSTANCE.setSecure(agentPrefs.isSecure());
		NextgenLiaison.INSTANCE.setSecurePort(agentPrefs.getSecurePort());

		/*
		 * check the list of connectors and remove any that would be conflicting
		 * (already open)
		 */
		ArrayList<NetworkConnector> copy = new ArrayList<NetworkConnector>(connectors);
		// Iterates a copy so the original list can be changed inside the loop without a
		// ConcurrentModificationException.
		for (NetworkConnector c : copy) {
			if (!isPortAvailable(c.getPort())) {
				connectors.remove(c);
				portAlreadyConsumed.add(c);
			}
		}
		return connectors.toArray(new NetworkConnector[connectors.size()]);
	}

	/**
	 * A port counts as available when a connection attempt to the wildcard address, which reaches
	 * this host, fails; a successful connect means something is listening. Any exception,
	 * including a 3-second timeout, is taken as free.
	 */
	private static boolean isPortAvailable(final int port) {
		try {
			Socket testSocket = new Socket();
			SocketAddress endpoint = new InetSocketAddress((InetAddress) null, port);
			testSocket.connect(endpoint, 3000);
			try {
				testSocket.close();
			} catch (Exception e) {
			}
			return false;
		} catch (Exception e) {
			/*
			 * failed to connect.
			 */
			return true;
		}
	}

	private class JettyLoader implements Runnable {

		@Override
		public void run() {

			// Sets Jetty's logging threshold before the Server is created.
			System.setProperty("org.eclipse.jetty.LEVEL", "WARN"); //$NON-NLS-1$ // $NON-NLS-2$

			// A new buffer per attempt keeps errors from a previous load out of this one.
			failureError = new StringBuffer();

			if (preferences.isAllowRemoteAccess()) {
				allowExternalControl = preferences.getRemoteAccess().isAllowScheduleExecutionControl();
			}

			try {
				HandlerList handlerList = new RPTGlobalHandlerList();

				isRunning = false;
				isInProcessOfStarting = true;
				// Tells NextgenLiaison that no server is up yet before anything can fail.
				NextgenLiaison.INSTANCE.setServerStartStatus(false, null);

				server = new Server();

				server.addLifeCycleListener(new StartListener());
				// Raises the form-content size limit on the server as a whole; each servlet
				// context raises its own limit again in createContextHandlers.
				server.setAttribute("org.eclipse.jetty.server.Request.maxFormContentSize", Integer.MAX_VALUE); //$NON-NLS-1$

				ArrayList<NetworkConnector> portAlreadyConsumed = new ArrayList<>();
				NetworkConnector[] connectors = getAllConnectors(portAlreadyConsumed);

				// Port conflicts are not fatal while any connector is left. For ports 8080 and 443
				// the message lists "8080, 443", the nature becomes a port-binding failure, and
				// startup continues; only an empty connector array throws.
				if (portAlreadyConsumed.size() > 0) {

					StringBuffer thePortsStr = new StringBuffer();
					for (int i = 0; i < portAlreadyConsumed.size(); i++) {
						thePortsStr.append(String.valueOf(portAlreadyConsumed.get(i).getPort()));
						if (i < (portAlreadyConsumed.size() - 1)) {
							thePortsStr.append(", ");
						}
					}

					failureNature = ServiceFailureNature.AGENT_PORT_BINDING_ISSUE_FAILURE;
					failureError.append(pdLog.prepareMessage(ltPlugin, "RPTS1002E_PORTS_CONSUMED", //$NON-NLS-1$
							69, new String[] { thePortsStr.toString() }));

					if (connectors.length == 0) {
						throw new Exception(failureError.toString());
					}
				}
				server.setConnectors(connectors);

				ArrayList<Handler> handlerArray = new ArrayList<Handler>();
				// Handler order matters: resource providers are tried first, then servlet
				// contexts, and the DefaultHandler last, since the HandlerList offers each request
				// to handlers in sequence until one handles it.
				handlerArray.addAll(createResourceProviders());
				for (Handler h : createContextHandlers().getHandlers()) {
					handlerArray.add(h);
				}

				// Start Datasets service.
				Bundle bundle = Platform.getBundle("com.ibm.rational.test.lt.server");
				URL setupUrl = bundle.getEntry("datasets/datasets-service-10.0.2-SNAPSHOT.jar");
				// toFileURL extracts the jar to the file system if needed; the path is then
				// trimmed of its leading slash, so "/C:/x/y.jar" becomes "C:/x/y.jar".
				String ppath = FileLocator.toFileURL(setupUrl).getPath();
				// strip the leading '/' of the URL path
				if(ppath.startsWith("/")) {
					ppath = ppath.substring(1, ppath.length());
				}
				// use backslashes as separators on Windows
                if(File.separator.equals("\\")) {
                	// In a replaceAll replacement string a backslash is an escape, so the pair of
                	// backslashes in the string produces a single separator; "C:/x/y.jar" becomes
                	// "C:\x\y.jar".
                	ppath = ppath.replaceAll("/", "\\\\"); //need 4 \\ in order to run
                }
				// The base port comes from the plugin's own preferences, not this instance's
				// field, and rptAgentServerBasePort overrides it. The datasets service gets the
				// next port, so 7080 gives --server.port=7081.
				ServerPreferences serverPreferences = RPTServerBundlePlugin.getDefault().getPreferences();
				LoadGenerationCommunicationPreferences commPreferences = serverPreferences.getLoadGeneration();
				int nonSecurePort = commPreferences.getNonSecurePort();
				if (System.getProperty("rptAgentServerBasePort") != null) {
					nonSecurePort = Integer.parseInt(System.getProperty("rptAgentServerBasePort"));
				}
				String os = System.getProperty("os.name").toLowerCase();

				String command = "";
				// on Windows the jar path is quoted, elsewhere the leading '/' is restored
                if(os.indexOf("windows") !=-1) {
                	 // On Windows the path is quoted; elsewhere the slash stripped above is put
                	 // back, so "opt/x.jar" becomes "/opt/x.jar".
                	 command = "java -jar " + "\""+ ppath + "\"" + " --spring.profiles.active=wb --server.port=" + (nonSecurePort + 1);
                }else {
                	 command = "java -jar " + "/"+ ppath + " --spring.profiles.active=wb --server.port=" + (nonSecurePort + 1);
                }
				// waitFor blocks until the old process has exited, so it gives up its port before
				// the new one starts.
				if (dataSetProcess != null) {
					dataSetProcess.destroyForcibly().waitFor();
				}
				dataSetProcess = Runtime.getRuntime().exec(command);

				// So that it doesn't hang we start a thread to sponge up the stdout
				Thread outputDrainer = new Thread() {
					@Override
					public void run() {
						try {
							int c;
							while ((c = dataSetProcess.getInputStream().read()) >= 0) {
								// Does nothing. Subprocess just wants some place to put their output...
							}
						} catch (IOException e) {
							e.printStackTrace();
						}

					}
				};
				outputDrainer.start();

				// the very last handler after which no other one can be added
				DefaultHandler defaultHandler = new DefaultHandler();
				// Keeps the DefaultHandler from listing the deployed contexts on unmatched
				// requests.
				defaultHandler.setShowContexts(false);
				handlerArray.add(defaultHandler);

				handlerList.setHandlers(handlerArray.toArray(new Handler[0]));
				server.setHandler(handlerList);
				// Starting fires StartListener callbacks; any exception thrown here falls into the
				// catch block below.
				server.start();

				// Reached when some ports were taken but the server still started, so the conflict
				// message is logged as an error.
				if ((failureError.length() != 0) && pdLog.wouldLog(ltPlugin, 69)) {
					pdLog.log(ltPlugin, "RPTS1000E_UNEXPECTED_EXCEPTION_SERVER_STARTUP", //$NON-NLS-1$
							69, new String[] { failureError.toString() });
				}
			} catch (Throwable t) {
				// Keeps a nature and a message set earlier in this load; only when the buffer is
				// empty is a message built from the throwable and the full stack logged.
				if (failureNature == null) {
					failureNature = ServiceFailureNature.UNKNOWN_FAILURE;
				}
				if (failureError.length() == 0) {
					failureError.append(pdLog.prepareMessage(ltPlugin, "RPTS1000E_UNEXPECTED_EXCEPTION_SERVER_STARTUP", //$NON-NLS-1$
							69, new String[] { t.getMessage() }));
					if (pdLog.wouldLog(ltPlugin, 69)) {
						pdLog.log(ltPlugin, "RPTS1000E_UNEXPECTED_EXCEPTION_SERVER_STARTUP", //$NON-NLS-1$
								69, new String[] { t.toString() }, t);
					}
				} else {
					if (pdLog.wouldLog(ltPlugin, 69)) {
						pdLog.log(ltPlugin, "RPTS1000E_UNEXPECTED_EXCEPTION_SERVER_STARTUP", //$NON-NLS-1$
								69, new String[] { failureError.toString() });
					}
				}
				isRunning = false;
				isInProcessOfStarting = false;
				NextgenLiaison.INSTANCE.setServerStartStatus(false, failureError.toString());
			}
			// Runs after both success and failure so waitIfStartingUp, which waits for a non-null
			// registration, is released either way.
			if (serviceRegistration == null) {
				serviceRegistration = activator.registerService(IRptServerService.class.getName(),
						RptServerStartupServiceImpl.this, null);
			}
			NextgenLiaison.INSTANCE.registerService(RptServerStartupServiceImpl.this);

			// A failure to write the URL file is only logged; it does not change the start status.
			try {
				writeServerURL();
			} catch (Exception e) {
				if (pdLog.wouldLog(ltPlugin, 69)) {
					pdLog.log(ltPlugin, "RPTS1003E_CANNOT_WRITE_SERVER_URL", 69, //$NON-NLS-1$
							new String[] {
									RPTServerBundlePlugin.getDefault().getStateLocation().toOSString() },
							e);
				}
			}
		}
	}

	/**
	 * Writes the server URL to ServerURL.txt in the plugin state location and marks the file for
	 * deletion at JVM exit; closing in finally runs even if the write throws.
	 */
	private static void writeServerURL() throws FileNotFoundException {

		File file = new File(RPTServerBundlePlugin.getDefault().getStateLocation().toFile(), SERVERURL_FILE_NAME);
		PrintWriter out = new PrintWriter(file);
		try {
			out.write(RPTServerUtilities.getServerUrl(true));
		} finally {
			if (out != null) {
				out.close();
			}
		}
		file.deleteOnExit();
	}

	/**
	 * Returns false when the remote address is unknown or unresolved, so such requests still go
	 * through authentication.
	 */
	private static boolean isLoopbackRequest(Request request) {
		InetSocketAddress remote = request.getRemoteInetSocketAddress();
		return remote != null && remote.getAddress() != null && remote.getAddress().isLoopbackAddress();
	}

	/**
	 * Protects every path of a context with BASIC auth for one configured user, who gets the
	 * report-view role. Requests that arrive on portException from a loopback address skip the
	 * check; callers pass the current local report port.
	 */
	private static final SecurityHandler basicAuth(UserAuthentication userSpec, final int portException)
			throws IOException {

		HashLoginService loginService = new HashLoginService();
		UserStore uStore = new UserStore();
		uStore.addUser(userSpec.getUserName(), Credential.getCredential(userSpec.getUserPassword()),
				new String[] { Roles.REPORT_VIEW_ROLE.asString() });
		loginService.setUserStore(uStore);
		loginService.setName(REALM);

		Constraint constraint = new Constraint();
		constraint.setName(Constraint.__BASIC_AUTH);
		constraint.setRoles(new String[] { Roles.REPORT_VIEW_ROLE.asString() });
		constraint.setAuthenticate(true);

		ConstraintMapping cm = new ConstraintMapping();
		cm.setConstraint(constraint);
		cm.setPathSpec("/*"); //$NON-NLS-1$

		ConstraintSecurityHandler csh = new ConstraintSecurityHandler() {

			@Override
			protected boolean checkSecurity(Request request) {
				/* don't authenticate loopback requests received on the excepted (local) port */
				if (request.getLocalPort() == portException && isLoopbackRequest(request))
					return false;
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
	 * Stops the server only if it reports running, then kills the datasets process and removes the
	 * OSGi registration.
	 */
	public void unregister() {
		if (isRunningSuccessfully() && (server != null)) {
			try {
				server.stop();
			} catch (Exception e) {
				if (pdLog.wouldLog(ltPlugin, 15)) {
					pdLog.log(ltPlugin, "RPTS1510E_UNEXPECTED_EXCEPTION_SERVER_STOP", //$NON-NLS-1$
							15, new String[] { e.toString() });
				}
			}
		}

		if (dataSetProcess != null) {
			dataSetProcess.destroyForcibly();
		}

		if (serviceRegistration != null) {
			serviceRegistration.unregister();
		}
	}

	/**
	 * @category Extension point loader
	 */

	private static final String ATTR_ALIAS = "alias"; //$NON-NLS-1$
	private static final String ELEMENT_RESOURCEPROVIDER = "ResourceProvider"; //$NON-NLS-1$
	private static final String ATTR_VALUE = "value"; //$NON-NLS-1$
	private static final String ATTR_ROOTDIR = "rootDir"; //$NON-NLS-1$
	private static final String VALUE_RESOURCES = "resources"; //$NON-NLS-1$
	private static final String ATTR_BUNDLEID = "bundleid"; //$NON-NLS-1$
	private static final String ATTR_RESPONSE_HEADER_HANDLER = "responsHeaderHandler"; //$NON-NLS-1$
	private static final String JAR_EXTENSION = "jar"; //$NON-NLS-1$

	/**
	 * Handles only ResourceProvider or alias elements. It collects alias values, defaults the root
	 * folder to "resources" and the bundle to the contributing namespace, and builds the optional
	 * header handler, logging a creation failure and continuing with null. A bundle that is not
	 * installed is skipped without a handler.
	 */
	private static void processResourceProvider(ArrayList<ResourceHandler> ret, IConfigurationElement client)
			throws IOException {
		// Process resourceProviders
		if (client.getName().compareTo(ELEMENT_RESOURCEPROVIDER) != 0
				&& client.getName().compareTo(ATTR_ALIAS) != 0)
			return;

		List<String> aliases = new ArrayList<String>();

		for (IConfigurationElement aliasElement : client.getChildren(ATTR_ALIAS)) {
			aliases.add(aliasElement.getAttribute(ATTR_VALUE));
		}

		String rootDir = client.getAttribute(ATTR_ROOTDIR);
		if (rootDir == null) {
			rootDir = VALUE_RESOURCES;
		}

		String bundleid = client.getAttribute(ATTR_BUNDLEID);
		if (bundleid == null) {
			bundleid = client.getNamespaceIdentifier();
		}
		IResponseHeaderHandler handler = null;
		if (client.getAttribute(ATTR_RESPONSE_HEADER_HANDLER) != null) {
			try {
				handler = (IResponseHeaderHandler) (client
						.createExecutableExtension(ATTR_RESPONSE_HEADER_HANDLER));
			} catch (CoreException e) {
				RPTServerBundlePlugin.getDefault().getLog()
						.log(new Status(Status.ERROR, "com.ibm.rational.test.lt.server", e.getMessage(), e)); //$NON-NLS-1$
			}
		}

		if (Platform.getBundle(bundleid) != null) {
			URL home = FileLocator.resolve(Platform.getBundle(bundleid).getEntry("/")); //$NON-NLS-1$
			RPTResourceHandler provider = new RPTResourceHandler(aliases, handler);
			boolean isJar = home.getProtocol().equals(JAR_EXTENSION);

			// A jar bundle gets a URL base by string concatenation, such as "jar:file:/p/b.jar!/"
			// + "resources"; an unpacked bundle gets an absolute directory path.
			if (isJar) {
				provider.setResourceBase(home.toString() + rootDir);
			} else {
				File homeFile = FileLocator.getBundleFile(Platform.getBundle(bundleid));
				provider.setResourceBase(new File(homeFile, rootDir).getAbsolutePath());
			}
			ret.add(provider);
		}
	}

	/**
	 * Only Service and Application elements become servlet contexts; other element names are left
	 * to processResourceProvider.
	 */
	private static boolean isServiceOrApplication(String elemName) {
		if ("Service".equals(elemName) || "Application".equals(elemName)) //$NON-NLS-1$ //$NON-NLS-2$
			return true;
		return false;
	}

	/**
	 * Insertion-sorts the contributions by alias in descending order, placing each before the
	 * first smaller alias, so "a", "ab", "b" end up as "b", "ab", "a". One ServletContextHandler
	 * is then created per entry at "/" plus its alias.
	 */
	private ContextHandlerCollection createContextHandlers() throws IOException {

		ContextHandlerCollection contexts = new ContextHandlerCollection();
		// Sort clients by alias in descending order
		List<IConfigurationElement> sortedClients = new ArrayList<IConfigurationElement>();
		for (IConfigurationElement client : clients) {
			// Process contexts
			if (isServiceOrApplication(client.getName()) == false)
				continue;

			String alias = client.getAttribute(ATTR_ALIAS);

			// insert before the first client whose alias is smaller
			int index = 0;
			while (index < sortedClients.size()) {
				// check alias conflict
				IConfigurationElement sortedClient = sortedClients.get(index);
				String sortedAlias = sortedClient.getAttribute(ATTR_ALIAS);
				int compareTo = sortedAlias.compareTo(alias);
				if (compareTo == 0) {
					System.err.println("in com.ibm.rational.test.lt.server.impl.RptServerStartupServiceImpl" //$NON-NLS-1$
							+ ".createContextHandlers(), detected alias conflict: '" //$NON-NLS-1$
							+ alias + "' handled by " + sortedClient.getAttribute("handler") //$NON-NLS-1$ //$NON-NLS-2$
							+ " and " + client.getAttribute("handler") //$NON-NLS-1$ //$NON-NLS-2$
							+ "; second one is ignored"); //$NON-NLS-1$
				} else if (compareTo < 0) {
					break;
				}
				index++;
			}
			sortedClients.add(index, client);
		}
		for (IConfigurationElement client : sortedClients) {
			String alias = client.getAttribute(ATTR_ALIAS);

			String path = "/" + alias;//$NON-NLS-1$

			ServletContextHandler context = new ServletContextHandler(contexts, path);

			String elementConGroup = client.getAttribute(CONSTRAINT_GROUP_ATTR);
			// Authentication is attached only to contexts in the "web" constraint group, and only
			// when remote access, security and user authentication are all enabled.
			if (elementConGroup != null && elementConGroup.compareTo(WEB_CONSTRAINT_GROUP) == 0) {
				/*
				 * only web facing services require user authentication and only if configured
				 * in the preferences.
				 */
				if (preferences.isAllowRemoteAccess() && preferences.getRemoteAccess().isSecurityRequired()
						&& preferences.getRemoteAccess().isUserAuthenticationRequired()) {
					UserAuthentication userSpec = preferences.getRemoteAccess().getUserAuthentication();
					context.setSecurityHandler(basicAuth(userSpec, localPort));
				}
			}

			Object o;
			// A Service creates its servlet from the handler attribute, and on failure the context
			// is left without a servlet. An Application is wrapped in a Jersey ServletContainer.
			// Other names were filtered out by the first loop.
			if ("Service".equals(client.getName())) { //$NON-NLS-1$
				try {
					o = (HttpServlet) client.createExecutableExtension("handler"); //$NON-NLS-1$
				} catch (CoreException e) {
					o = null;
					e.printStackTrace();
				}
			} else if ("Application".equals(client.getName())) { //$NON-NLS-1$
				o = new ServletContainer(JerseyConfigLoader.loadResourceConfig(client));
			} else {
				throw new IllegalStateException();
			}
			if (o != null) {
				context.addServlet(new ServletHolder((Servlet) o), "/*"); //$NON-NLS-1$
				context.setMaxFormContentSize(Integer.MAX_VALUE);
			}

		}
		return contexts;

	}

	/**
	 * Keeps registry order; it runs during each load.
	 */
	private ArrayList<ResourceHandler> createResourceProviders() throws IOException {
		ArrayList<ResourceHandler> ret = new ArrayList<ResourceHandler>();

		for (IConfigurationElement client : clients) {
			processResourceProvider(ret, client);

		}

		return ret;
	}

	public boolean isRunningSuccessfully() {
		return isRunning;
	}

	/**
	 * Kept so a second restart can remove the previous listener first; otherwise both would fire
	 * and each would spawn a loader on the next stop.
	 */
	RestartListener restartListener = null;

	/**
	 * When running, it stops the server and lets RestartListener start the loader after the
	 * stopped event; otherwise it loads directly. If stop throws, the failure is recorded and the
	 * starting flag cleared so waiters are released.
	 */
	public void restartService() {
		isInProcessOfStarting = true;
		if (isRunningSuccessfully() && (server != null)) {
			try {
				/*
				 * remove the currently attached listener
				 */
				if (restartListener != null) {
					server.removeLifeCycleListener(restartListener);
				}
				/*
				 * and create a new one which will trigger a re-start after the stopped event is
				 * processed
				 */
				restartListener = new RestartListener();
				server.addLifeCycleListener(restartListener);
				server.stop();
			} catch (Exception e) {
				e.printStackTrace();
				failureNature = ServiceFailureNature.UNKNOWN_FAILURE;
				isInProcessOfStarting = false;
			}
		} else {
			loadInBackgroundThread();
		}
	}

	/**
	 * Sets whether execution control is allowed from remote connections.
	 *
	 * @param allowExternalControl true to allow remote execution control
	 */
	public void setExternalExecutionControl(boolean allowExternalControl) {
		this.allowExternalControl = allowExternalControl;
	}

	/**
	 * Compares against the preferred local port, so with a preference of 8080 a call with 8080
	 * returns true; any other port uses allowExternalControl.
	 */
	public boolean getExternalExecutionControl(final int remotePort) {
		/*
		 * always allow execution control on local connections, otherwise use the setting for allowExternalControl
		 */
		if (remotePort == preferences.getLocalAccess().getLocalPort()) {
			return true;
		}

		return allowExternalControl;
	}

	@Override
	public void restartService(ServerPreferences pref) {
		this.preferences = pref;
		this.restartService();
	}

	@Override
	public int getLocalWebReportServerPort() {
		return localPort;
	}

	/**
	 * Returns null rather than an empty string when the latest attempt recorded no error.
	 */
	public String getStartupError() {
		if (failureError.length() > 0) {
			return failureError.toString();
		}
		return null;
	}

	public ServiceFailureNature getServiceFailureNature() {
		return failureNature;
	}

	/**
	 * A non-positive maxWaitMs means 180,000 ms. Polls every 50 ms until the service is registered
	 * and no start is in progress, or the deadline passes; an interrupt returns at once. With
	 * maxWaitMs 0 and a load that never finishes, it returns after three minutes.
	 */
	public void waitIfStartingUp(long maxWaitMs) {
		if (pdLog.wouldLog(ltPlugin, 15)) {
			pdLog.log(ltPlugin, "RPTS1501I_SERVER_WAIT_STARTUP", 15, //$NON-NLS-1$
					new String[] { "STARTING, " + String.valueOf(serviceRegistration) + "," //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							+ String.valueOf(isInProcessOfStarting) + "," + System.currentTimeMillis() });
		}

		if (maxWaitMs <= 0) {
			maxWaitMs = 180 * 1000;
		}

		long waitUntil = System.currentTimeMillis() + maxWaitMs;

		// isInProcessOfStarting is volatile.
		while (System.currentTimeMillis() < waitUntil
				&& (serviceRegistration == null || isInProcessOfStarting)) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
		}

		if (pdLog.wouldLog(ltPlugin, 15)) {
			pdLog.log(ltPlugin, "RPTS1501I_SERVER_WAIT_STARTUP", 15, //$NON-NLS-1$
					new String[] { "ENDING, " + String.valueOf(serviceRegistration) + "," //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							+ String.valueOf(isInProcessOfStarting) + "," + System.currentTimeMillis() });
		}
	}

	/**
	 * Attribute name and value read by createContextHandlers to decide which contexts get BASIC
	 * authentication.
	 */
	private static final String CONSTRAINT_GROUP_ATTR = "constraintGroup"; //$NON-NLS-1$
	private static final String WEB_CONSTRAINT_GROUP = "web"; //$NON-NLS-1$
}
