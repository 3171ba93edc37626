/*
 * Starts, restarts and stops an embedded Jetty server together with a child dataset-service
 * process. A background JettyLoader does the startup work. It builds the listening connectors and
 * drops any whose port already answers. It then assembles handlers from the RPTServerRestService
 * extension elements behind an audit logger, launches the dataset process, starts Jetty, registers
 * this object as an OSGi service and writes the server URL file. StartListener and the loader's
 * catch block keep the shared fields isRunning, isInProcessOfStarting, failureNature and
 * failureError in step and report them to NextgenLiaison. restartService stops a running server
 * with a RestartListener that starts a new loader once Jetty reports stopped, and waitIfStartingUp
 * polls the flags until startup settles.
 */
package com.ibm.rational.test.lt.server.impl;

import com.ibm.rational.test.lt.core.comm.AgentPortBindFail;
import com.ibm.rational.test.lt.core.execution.DatasetProxyConfig;
import com.ibm.rational.test.lt.core.execution.NextgenLiaison;
import com.ibm.rational.test.lt.core.execution.WaitForDatasetService;
import com.ibm.rational.test.lt.core.logging.IPDLog;
import com.ibm.rational.test.lt.core.logging.PDLog;
import com.ibm.rational.test.lt.core.utils.JavaClassPathUtil;
import com.ibm.rational.test.lt.provider.util.JvmUtils;
import com.ibm.rational.test.lt.server.IRptServerService;
import com.ibm.rational.test.lt.server.IWebArchiveLocator;
import com.ibm.rational.test.lt.server.RPTServerBundlePlugin;
import com.ibm.rational.test.lt.server.extensibility.IResponseHeaderHandler;
import com.ibm.rational.test.lt.server.handlers.RPTResourceHandler;
import com.ibm.rational.test.lt.server.handlers.SecurityAuditRequestLogger;
import com.ibm.rational.test.lt.server.settings.LoadGenerationCommunicationPreferences;
import com.ibm.rational.test.lt.server.settings.RemoteAccessPreferences;
import com.ibm.rational.test.lt.server.settings.ServerPreferences;
import com.ibm.rational.test.lt.server.settings.UserAuthentication;
import com.ibm.rational.test.lt.server.settings.UserAuthenticationType;
import com.ibm.rational.test.lt.server.users.Roles;
import com.ibm.rational.test.lt.server.utilities.RPTServerUtilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.SessionTrackingMode;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jetty.http.HttpCookie;
import org.eclipse.jetty.http.HttpMethod;
import org.eclipse.jetty.security.ConstraintMapping;
import org.eclipse.jetty.security.ConstraintSecurityHandler;
import org.eclipse.jetty.security.HashLoginService;
import org.eclipse.jetty.security.SecurityHandler;
import org.eclipse.jetty.security.ServerAuthException;
import org.eclipse.jetty.security.UserStore;
import org.eclipse.jetty.security.authentication.BasicAuthenticator;
import org.eclipse.jetty.security.authentication.FormAuthenticator;
import org.eclipse.jetty.server.Authentication;
import org.eclipse.jetty.server.ConnectionFactory;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.NetworkConnector;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.server.SecureRequestCustomizer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.SessionIdManager;
import org.eclipse.jetty.server.UserIdentity;
import org.eclipse.jetty.server.handler.ContextHandler;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.server.handler.DefaultHandler;
import org.eclipse.jetty.server.handler.ErrorHandler;
import org.eclipse.jetty.server.handler.HandlerList;
import org.eclipse.jetty.server.handler.HandlerWrapper;
import org.eclipse.jetty.server.handler.RequestLogHandler;
import org.eclipse.jetty.server.handler.ResourceHandler;
import org.eclipse.jetty.server.session.DefaultSessionIdManager;
import org.eclipse.jetty.server.session.SessionHandler;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.URIUtil;
import org.eclipse.jetty.util.component.LifeCycle;
import org.eclipse.jetty.util.security.Constraint;
import org.eclipse.jetty.util.security.Credential;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.eclipse.jetty.webapp.Configurations;
import org.eclipse.jetty.webapp.WebAppContext;
import org.glassfish.jersey.servlet.ServletContainer;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * this service handles the startup and shutdown of the RPT_SERVER
 */
@SuppressWarnings("restriction")
public class RptServerStartupServiceImpl implements IRptServerService {
	IPDLog pdLog = PDLog.INSTANCE;
	RPTServerBundlePlugin ltPlugin = RPTServerBundlePlugin.getDefault();
	/**
	 * Replaced by restartService(ServerPreferences) before a reload, and read by the loader thread
	 * and the connector builders.
	 */
	ServerPreferences preferences;

	/**
	 * Context used to register this object as an IRptServerService once loading ends.
	 */
	BundleContext activator;

	/**
	 * Static, so registration happens at most once per class across restarts; waitIfStartingUp
	 * treats null as still starting.
	 */
	private static ServiceRegistration<?> serviceRegistration = null;
	Object lock = new Object();
	/**
	 * Set from the remote access preferences only when remote access is allowed; otherwise it
	 * keeps whatever value it had, including one set through setExternalExecutionControl.
	 */
	private boolean allowExternalControl = false;
	/**
	 * Becomes true only in StartListener.lifeCycleStarted; failures and stops set it back to
	 * false.
	 */
	private boolean isRunning = false;
	/**
	 * Loopback port picked by getWebReports_LocalConnector, or 0 when none of the ten probed ports
	 * is free. It is also the port exempted from form and basic authentication and the first
	 * authorized report port, so it must be chosen before those handlers are built.
	 */
	private int localPort;
	/**
	 * Rebuilt by each load from the preferences; PortController, web-group resource handlers and
	 * the audit logger all hold this list.
	 */
	private List<Integer> authorizedPortListForReports;
	/**
	 * Volatile because waitIfStartingUp polls it from another thread while the loader and the
	 * Jetty listeners write it.
	 */
	private volatile boolean isInProcessOfStarting = false;
	private ServiceFailureNature failureNature = null;
	/**
	 * Replaced with an empty buffer at the start of each load; a non-empty buffer is what
	 * getStartupError returns.
	 */
	private volatile StringBuffer failureError = new StringBuffer();
	/**
	 * Static so a single child process is shared across reloads; it is only replaced when the CSV
	 * port changes or it is shut down.
	 */
	private static Process dataSetProcess = null;
	// We must keep track of what port the data services is bound to.
	// So if the port for data service changes, we take down the running
	// service, and start a new one on the right port
	private static int dataSetProcessPort;

	/**
	 * Written under the plugin state location by writeServerURL and deleted when the JVM exits.
	 */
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
	/**
	 * Base name of the web-app extraction folder created under the workspace root.
	 */
	private static final String PT_JETTY_TEMP_FOLDER = "PT_JETTY";
	/**
	 * Current folder name; resetJettyTempFolder appends a counter, so the first restart gives
	 * "PT_JETTY0", the next "PT_JETTY1", and the short wraps to negative numbers after 32767.
	 */
	private String PT_JETTY = PT_JETTY_TEMP_FOLDER;
	private short PT_JETTY_INDEX = 0;

	/**
	 * Idle limit for form-auth sessions: 2 × 60 × 60 = 7200 seconds.
	 */
	private final int INACTIVITY_IN_SECONDS = 2 * 60 * 60; // 2 hours (in
															// seconds)
	private HttpConfiguration httpConfig = null;
	/**
	 * Set on each servlet context so error pages show neither stack traces nor servlet names.
	 */
	private ErrorHandler rptErrorServerHandler;

	/**
	 * Static and never reset, so the bind-failure dialog appears at most once per JVM even across
	 * restarts.
	 */
	private static boolean reportedBindFailure = false;
	/**
	 * Empty class used only as the monitor for checkBindFailure.
	 */
	private class BindLock {
	};

	private BindLock bindLock = new BindLock();

	/**
	 * Sets the process-wide Jetty logging and naming properties before any server is built; the
	 * server itself is created later by JettyLoader.
	 */
	public RptServerStartupServiceImpl(BundleContext activator, ServerPreferences preferences) {

		this.activator = activator;
		this.preferences = preferences;
		setLoggingProperties();

		rptErrorServerHandler = new ErrorHandler();
		rptErrorServerHandler.setShowStacks(false);
		rptErrorServerHandler.setShowServlet(false);

	}

	/**
	 * Sets JVM-wide system properties, so the JNDI factory settings affect every naming lookup in
	 * the process, not just Jetty's.
	 */
	private static void setLoggingProperties() {
		// turn off logging to console of info messages
		System.setProperty("org.eclipse.jetty.LEVEL", "OFF");
		System.setProperty("java.naming.factory.initial", "org.eclipse.jetty.jndi.InitialContextFactory");
		System.setProperty("java.naming.factory.url.pkgs", "org.eclipse.jetty.jndi");
	}

	// load in another thread so we don't block the startup of Workbench
	public void loadInBackgroundThread() {
		// Set before the thread starts so a caller of waitIfStartingUp cannot see a gap before the
		// loader has begun.
		isInProcessOfStarting = true;
		// Daemon thread, so a load still in progress does not keep the JVM alive at exit.
		Thread loader = new Thread(new JettyLoader());
		loader.setDaemon(true);
		loader.start();
	}

	/**
	 * Read once when the object is built; every reload reuses this same array of extension
	 * elements.
	 */
	private final IConfigurationElement[] clients = Platform.getExtensionRegistry()
			.getConfigurationElementsFor("com.ibm.rational.test.lt.server.RPTServerRestService");

	/**
	 * A new Server is created on every load; restart and unregister act on the latest one.
	 */
	private Server server = null;

	/**
	 * Key store and properties file names can be overridden through the rpt.keystoreName and
	 * keystoreConfig system properties.
	 */
	private static final String RPT_KEY_PATH = System.getProperty("rpt.keystoreName", "rpt_keystore_v3.jks");

	private static final String RPT_KEY_PROPS = System.getProperty("keystoreConfig", "keystore_v3.properties");

	private static final String LOOPBACK_LOCAL_IP = "127.0.0.1";
	private static final String CONSTRAINT_GROUP_ATTR = "constraintGroup";
	private static final String WEB_CONSTRAINT_GROUP = "web";

	/**
	 * The returned file sits in the plugin state location, so the same path can be handed to the
	 * dataset child process.
	 */
	private static File setupServerKeyStore() throws IOException {
		// Get the jks file from the server bundle
		return setupSSLFile(RPT_KEY_PATH);
	}

	private static File setupServerKeyProperties() throws IOException {
		// Get the properties file from the server bundle
		return setupSSLFile(RPT_KEY_PROPS);
	}

	/**
	 * The file is copied from the bundle's ssl folder into the plugin state location only when it
	 * is not already there. An existing file is reused as is.
	 */
	private static File setupSSLFile(String keyPath) throws IOException {
		// Files are copied into the plugin state location so they have real file paths, even when
		// the bundle is packaged as a jar.
		File tmp = RPTServerBundlePlugin.getDefault().getStateLocation().toFile();
		File keyStoreFile = new File(tmp, keyPath);
		if (!keyStoreFile.exists()) {
			Bundle bundle = Platform.getBundle("com.ibm.rational.test.lt.server");
			URL keyURL = bundle.getEntry("ssl/" + keyPath); //$NON-NLS-1$
			streamOut(keyURL, keyStoreFile);
		}
		return keyStoreFile;
	}

	/**
	 * Copies one byte at a time and replaces any existing content of the target file.
	 */
	private static void streamOut(URL keyURL, File file) throws IOException {
		InputStream in = keyURL.openStream();
		FileOutputStream out = new FileOutputStream(file);
		int b;
		while ((b = in.read()) != -1) {
			out.write(b);
		}
		out.close();
		in.close();
	}

	private ServerConnector getAgent_NonSecureConnector(int port) {
		ServerConnector connector = new ServerConnector(server,
				new ConnectionFactory[] { new HttpConnectionFactory(createCommonConnectionConfig()) });
		// The rptServerPort system property overrides the preference port for this connector only;
		// a non-numeric value throws NumberFormatException, which the loader's catch records as a
		// startup failure.
		int realport = port;
		if (System.getProperty("rptServerPort") != null) { //$NON-NLS-1$
			realport = Integer.parseInt(System.getProperty("rptServerPort")); //$NON-NLS-1$
		}
		connector.setPort(realport);
		applyCommonConnectorSettings(connector);
		return connector;
	}

	/**
	 * Agent secure ports use the same key store, protocols and cipher exclusions as the web-report
	 * secure port.
	 */
	private ServerConnector getAgent_SecureConnector(int port)
			throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
		return getWebReports_SecureConnector(port);
	}

	public static boolean isIbmJvm() {
		return JvmUtils.isIbmJvm();
	}

	private ServerConnector getWebReports_SecureConnector(int port) throws IOException, KeyStoreException,
			NoSuchAlgorithmException, CertificateException {

		// Protocol choice: an explicit rpt.jettySSLProtocol wins; otherwise rpt.jettyTLSv1.2
		// (default true) selects TLSv1.2, and also excludes TLSv1.1 and TLSv1 when isIbmJvm() is
		// false. With that property set to false, the IBM JVM gets SSL_TLSv2 and others get
		// TLSv1.2.
		boolean onlyTLSV12 = Boolean.parseBoolean(System.getProperty("rpt.jettyTLSv1.2", "true")); //$NON-NLS-1$ //$NON-NLS-2$
		String jettySSLProtocol = System.getProperty("rpt.jettySSLProtocol"); //$NON-NLS-1$
		String jettySSLExcludeProtocols = System.getProperty("rpt.jettySSLExcludeProtocols"); //$NON-NLS-1$
		SslContextFactory.Server sslFactory = new SslContextFactory.Server();
		if (jettySSLProtocol != null) {
			sslFactory.setProtocol(jettySSLProtocol);
		} else if (onlyTLSV12) {
			sslFactory.setProtocol("TLSv1.2");
			if (!isIbmJvm()) {
				sslFactory.addExcludeProtocols("TLSv1.1", "TLSv1");
			}
		} else {
			sslFactory.setProtocol(isIbmJvm() ? "SSL_TLSv2": "TLSv1.2");
		}

		// The exclude list is split on '|', so "TLSv1|TLSv1.1" excludes two protocols; these are
		// added on top of any set above.
		if (jettySSLExcludeProtocols != null) {
			String[] excludeSet = jettySSLExcludeProtocols.split("[|]"); //$NON-NLS-1$
			sslFactory.addExcludeProtocols(excludeSet);
		}

		File keystoreFile = setupServerKeyStore();
		// The key store file also serves as the trust store, each opened with its own type and
		// password from the properties.
		File trustStoreFile = keystoreFile;
		File keystorePropertiesFile = setupServerKeyProperties();

		Properties keystoreProperties = new Properties();
		keystoreProperties.load(new FileReader(keystorePropertiesFile));

		// Missing properties fall back to JKS types and empty passwords; a missing alias leaves
		// the literal placeholder "${server.ssl.keyAlias}" as the certificate alias.
		String keystoreType = keystoreProperties.getProperty("server.ssl.keyStoreType", "JKS");
		String keystorePassword = keystoreProperties.getProperty("server.ssl.key-store-password", "");

		String serverCertAlias = keystoreProperties.getProperty("server.ssl.keyAlias", "${server.ssl.keyAlias}");

		String trustStoreType = keystoreProperties.getProperty("server.ssl.trust-store-type", "JKS");
		String trustStorePassword = keystoreProperties.getProperty("server.ssl.trust-store-password", "");

		sslFactory.setKeyStore(loadKeystore(keystoreType, keystoreFile, keystorePassword));
		sslFactory.setKeyStorePassword(keystorePassword);
		sslFactory.setCertAlias(serverCertAlias);
		sslFactory.setTrustStore(loadKeystore(trustStoreType, trustStoreFile, trustStorePassword));
		sslFactory.setTrustStorePassword(trustStorePassword);

		sslFactory.setTrustAll(true);
		// Removes the 3DES, DES, export, anonymous, Kerberos and RSA-key-exchange AES suites
		// listed in EXCLUDED_SERVER_CIPHERS.
		sslFactory.addExcludeCipherSuites(EXCLUDED_SERVER_CIPHERS);

		HttpConfiguration httpsConfig = createCommonConnectionConfig();
		// Arguments in Jetty's order: SNI not required, no SNI host check, a
		// Strict-Transport-Security max age of -1, which sends no such header, and no subdomain
		// flag.
		httpsConfig.addCustomizer(new SecureRequestCustomizer(false, false, -1, false));

		ServerConnector sslConnector = new ServerConnector(server, sslFactory,
				new ConnectionFactory[] { new HttpConnectionFactory(httpsConfig) });
		sslConnector.setPort(port);

		applyCommonConnectorSettings(sslConnector);
		return sslConnector;
	}

	/**
	 * The try-with-resources closes the stream even when loading fails; an empty password is
	 * passed as an empty char array.
	 */
	private static KeyStore loadKeystore(String keystoreType, File keystoreFile, String keystorePassword)
			throws FileNotFoundException, IOException, NoSuchAlgorithmException, CertificateException,
			KeyStoreException {
		KeyStore ks = KeyStore.getInstance(keystoreType);
		try (FileInputStream fis = new FileInputStream(keystoreFile);) {
			ks.load(fis, keystorePassword.toCharArray());
		}
		return ks;
	}

	/**
	 * Excluding several broken/poor choices.
	 */
	private static String[] EXCLUDED_SERVER_CIPHERS = new String[] { "SSL_ECDHE_RSA_WITH_3DES_EDE_CBC_SHA", //$NON-NLS-1$
			"SSL_RSA_WITH_3DES_EDE_CBC_SHA", "TLS_ECDH_ECDSA_WITH_3DES_EDE_CBC_SHA", //$NON-NLS-1$//$NON-NLS-2$
			"TLS_ECDH_RSA_WITH_3DES_EDE_CBC_SHA", "TLS_ECDHE_ECDSA_WITH_3DES_EDE_CBC_SHA", //$NON-NLS-1$//$NON-NLS-2$
			"TLS_ECDHE_RSA_WITH_3DES_EDE_CBC_SHA", "SSL_DHE_RSA_WITH_3DES_EDE_CBC_SHA", //$NON-NLS-1$//$NON-NLS-2$
			"SSL_DHE_DSS_WITH_3DES_EDE_CBC_SHA", "SSL_RSA_WITH_DES_CBC_SHA", //$NON-NLS-1$//$NON-NLS-2$
			"SSL_DHE_RSA_WITH_DES_CBC_SHA", "SSL_DHE_DSS_WITH_DES_CBC_SHA", //$NON-NLS-1$//$NON-NLS-2$
			"SSL_RSA_EXPORT_WITH_DES40_CBC_SHA", "SSL_DHE_RSA_EXPORT_WITH_DES40_CBC_SHA", //$NON-NLS-1$//$NON-NLS-2$
			"SSL_DHE_DSS_EXPORT_WITH_DES40_CBC_SHA", "SSL_DH_anon_WITH_3DES_EDE_CBC_SHA", //$NON-NLS-1$//$NON-NLS-2$
			"SSL_DH_anon_WITH_DES_CBC_SHA", "SSL_DH_anon_EXPORT_WITH_DES40_CBC_SHA", //$NON-NLS-1$//$NON-NLS-2$
			"TLS_ECDH_anon_WITH_3DES_EDE_CBC_SHA", "TLS_KRB5_WITH_3DES_EDE_CBC_SHA", //$NON-NLS-1$//$NON-NLS-2$
			"TLS_KRB5_WITH_3DES_EDE_CBC_MD5", "TLS_KRB5_WITH_DES_CBC_SHA", //$NON-NLS-1$//$NON-NLS-2$
			"TLS_KRB5_WITH_DES_CBC_MD5", "TLS_KRB5_EXPORT_WITH_DES_CBC_40_SHA", //$NON-NLS-1$//$NON-NLS-2$
			"TLS_KRB5_EXPORT_WITH_DES_CBC_40_MD5",
			// Disable RSA key exchange AES CBC and GCM ciphers
			"TLS_RSA_WITH_AES_128_CBC_SHA", "TLS_RSA_WITH_AES_256_CBC_SHA", //$NON-NLS-1$//$NON-NLS-2$
			"TLS_RSA_WITH_AES_128_CBC_SHA256", "TLS_RSA_WITH_AES_256_CBC_SHA256", //$NON-NLS-1$//$NON-NLS-2$
			"TLS_RSA_WITH_AES_128_GCM_SHA256", "TLS_RSA_WITH_AES_256_GCM_SHA384", //$NON-NLS-1$//$NON-NLS-2$
	};

	private ServerConnector getWebReports_LocalConnector() {

		ServerConnector connector = new ServerConnector(server,
				new ConnectionFactory[] { new HttpConnectionFactory(createCommonConnectionConfig()) });

		connector.setHost(LOOPBACK_LOCAL_IP);
		// take the first free port among the 10 starting at the configured local port
		localPort = 0;
		// With a preferred local port of 8080 the loop probes 8080 through 8089 and stops at the
		// first one with no listener. If all ten answer, localPort stays 0, so Jetty binds an
		// OS-chosen port while localPort and getLocalWebReportServerPort still report 0.
		final int MAX_PORT = preferences.getLocalAccess().getLocalPort() + 10;
		for (int i = preferences.getLocalAccess().getLocalPort(); i < MAX_PORT; i++) {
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
	 * Synchronized so concurrent callers share one lazily created configuration; request headers
	 * up to 20000 bytes are accepted.
	 */
	private synchronized HttpConfiguration createCommonConnectionConfig() {
		if (httpConfig == null) {
			httpConfig = new HttpConfiguration();
			httpConfig.setRequestHeaderSize(20000);

			// don't advertise the server version
			httpConfig.setSendServerVersion(false);
		}
		return httpConfig;
	}

	private void applyCommonConnectorSettings(ServerConnector connector) {
		// default idle timeout of 4000 seconds, can be overridden in seconds by
		// the rptServerMaxIdleTime system property
		int idleTime = 4000 * 1000;
		try {
			idleTime = 1000 * Integer.parseInt(System.getProperty("rptServerMaxIdleTime", String.valueOf(4000)));
		} catch (NumberFormatException e) {
			pdLog.log(ltPlugin, "RPTS1000E_UNEXPECTED_EXCEPTION_SERVER_STARTUP", 69,
					new String[] { e.toString() + " invalid rptServerMaxIdleTime option." }, e); //$NON-NLS-1$
		}
		connector.setIdleTimeout(idleTime);
	}

	private ServerConnector getWebReports_NonSecureConnector(int port) {

		ServerConnector connector = new ServerConnector(server,
				new ConnectionFactory[] { new HttpConnectionFactory(createCommonConnectionConfig()) });
		connector.setPort(port);

		applyCommonConnectorSettings(connector);

		return connector;

	}

	static String REALM = "RptRealm"; //$NON-NLS-1$

	/**
	 * Treats a message as a bind failure when it contains "bind" or "ports" in any letter case.
	 * The static flag, checked under bindLock, lets only the first such message set the
	 * NextgenLiaison bind-failure flag and show the AgentPortBindFail dialog.
	 */
	private void checkBindFailure(String failureMessage) {

		if (failureMessage == null) {
			return;
		}
		if (!failureMessage.toLowerCase().contains("bind")) { //$NON-NLS-1$
			if (!failureMessage.toLowerCase().contains("ports")) {
				return;
			}
		}
		synchronized (bindLock) {
			if (reportedBindFailure) {
				return;
			}
			reportedBindFailure = true;
			NextgenLiaison.INSTANCE.setPortBindFailure(true);
			AgentPortBindFail agentPortBindFail = new AgentPortBindFail();
			agentPortBindFail.displayBindFailure(failureMessage);
		}
	}

	/**
	 * Jetty calls these methods as the server changes state. They are the main writers of
	 * isRunning and isInProcessOfStarting, and they report start success or failure to
	 * NextgenLiaison.
	 */
	private class StartListener implements LifeCycle.Listener {

		@Override
		public void lifeCycleFailure(LifeCycle arg0, Throwable t) {
			// Appends rather than replaces, so a ports-consumed message recorded by the loader
			// stays in front of the failure text.
			failureError.append(pdLog.prepareMessage(ltPlugin, "RPTS1000E_UNEXPECTED_EXCEPTION_SERVER_STARTUP",
					69, new String[] { t.toString() }));
			if (pdLog.wouldLog(ltPlugin, 69)) {
				pdLog.log(ltPlugin, "RPTS1000E_UNEXPECTED_EXCEPTION_SERVER_STARTUP", 69,
						new String[] { t.toString() }, t);
			}
			failureNature = ServiceFailureNature.UNKNOWN_FAILURE;
			NextgenLiaison.INSTANCE.setServerStartStatus(false, failureError.toString());
			isInProcessOfStarting = false;
			isRunning = false;
			// Startup failures whose message mentions binding or ports also trigger the one-time
			// bind-failure report.
			checkBindFailure(t.getLocalizedMessage());
		}

		@Override
		public void lifeCycleStarted(LifeCycle event) {
			if (pdLog.wouldLog(ltPlugin, 15)) {
				pdLog.log(ltPlugin, "RPTS1500I_SERVER_LIFECYCLE_EVENT", 15, new String[] { "STARTED" }); //$NON-NLS-1$
			}
			isInProcessOfStarting = false;
			isRunning = true;
			NextgenLiaison.INSTANCE.setServerStartStatus(true, null);

		}

		@Override
		public void lifeCycleStarting(LifeCycle event) {
			if (pdLog.wouldLog(ltPlugin, 15)) {
				pdLog.log(ltPlugin, "RPTS1500I_SERVER_LIFECYCLE_EVENT", 15, new String[] { "STARTING" }); //$NON-NLS-1$
			}
		}

		@Override
		public void lifeCycleStopped(LifeCycle event) {
			if (pdLog.wouldLog(ltPlugin, 15)) {
				pdLog.log(ltPlugin, "RPTS1500I_SERVER_LIFECYCLE_EVENT", 15, new String[] { "STOPPED" }); //$NON-NLS-1$
			}
			isRunning = false;
			isInProcessOfStarting = false;
		}

		@Override
		public void lifeCycleStopping(LifeCycle event) {
			if (pdLog.wouldLog(ltPlugin, 15)) {
				pdLog.log(ltPlugin, "RPTS1500I_SERVER_LIFECYCLE_EVENT", 15, new String[] { "STOPPING" }); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Added by restartService before stopping the server; once the stop completes it runs a fresh
	 * JettyLoader, which builds and starts a new Server.
	 */
	private class RestartListener extends StartListener {
		@Override
		public void lifeCycleStopped(LifeCycle event) {
			super.lifeCycleStopped(event);
			// Set again right after the superclass cleared it, so waiters keep waiting through the
			// reload.
			isInProcessOfStarting = true;
			Thread loader = new Thread(new JettyLoader());
			loader.setDaemon(true);
			loader.start();
		}
	}

	/**
	 * Builds the loopback connector first, then optional remote web-report connectors, then agent
	 * connectors. Any connector whose port already answers is moved into portAlreadyConsumed
	 * instead of being returned, so an empty result means every port was taken.
	 */
	private NetworkConnector[] getAllConnectors(ArrayList<NetworkConnector> portAlreadyConsumed)
			throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
		ArrayList<NetworkConnector> connectors = new ArrayList<NetworkConnector>();

		// always provide access to the RPT_SERVER via the LOCAL port
		connectors.add(getWebReports_LocalConnector());

		if (preferences.isAllowRemoteAccess()) {
			RemoteAccessPreferences remotePreferences = preferences.getRemoteAccess();
			if (remotePreferences.isNoSecurityRequired()) {
				// WebReports Port
				connectors.add(getWebReports_NonSecureConnector(remotePreferences.getNonSecurePort()));
			}
			// WebReports Secure Port
			connectors.add(getWebReports_SecureConnector(remotePreferences.getSecurePort()));
		}

		// Agent Port - non secure
		LoadGenerationCommunicationPreferences agentPrefs = preferences.getLoadGeneration();
		// The non-secure agent connector is always added; rptRemoteWB adds a secure agent
		// connector both on the preference port and on 443.
		connectors.add(getAgent_NonSecureConnector(agentPrefs.getNonSecurePort()));

		if (agentPrefs.isSecure() || Boolean.parseBoolean(System.getProperty("rptRemoteWB", "false"))) { //$NON-NLS-1$//$NON-NLS-2$
			// Agent Secure Port
			connectors.add(getAgent_SecureConnector(agentPrefs.getSecurePort()));
		}

		if (Boolean.parseBoolean(System.getProperty("rptRemoteWB", "false"))) { //$NON-NLS-1$//$NON-NLS-2$
			// Agent Secure Port on the default HTTPS port
			connectors.add(getAgent_SecureConnector(443));
		}

		// NextgenLiaison receives the preference ports, even when rptServerPort makes the
		// connector bind a different port.
		NextgenLiaison.INSTANCE.setNonSecurePort(agentPrefs.getNonSecurePort());
		NextgenLiaison.INSTANCE.setSecure(agentPrefs.isSecure());
		NextgenLiaison.INSTANCE.setSecurePort(agentPrefs.getSecurePort());

		// Iterates over a copy so connectors can be removed from the original list inside the
		// loop. A null host probes the wildcard address, so the loopback connector is checked
		// again here.
		ArrayList<NetworkConnector> copy = new ArrayList<NetworkConnector>(connectors);
		for (NetworkConnector c : copy) {
			if (!isPortAvailable(c.getPort(), null)) {
				connectors.remove(c);
				portAlreadyConsumed.add(c);
			}
		}
		return connectors.toArray(new NetworkConnector[connectors.size()]);
	}

	/**
	 * Tests a port by connecting to it with a 3000 ms timeout. A successful connect means
	 * something is listening, so the port counts as taken; any exception, such as a refusal or a
	 * timeout, counts as available.
	 */
	private static boolean isPortAvailable(int port, String host) {
		try {
			Socket testSocket = new Socket();
			SocketAddress endpoint = (host == null) ? new InetSocketAddress((InetAddress) null, port)
					: new InetSocketAddress(host, port);
			testSocket.connect(endpoint, 3000);
			try {
				testSocket.close();
			} catch (Exception e) {
				;
			}
		} catch (Exception e) {
			return true; // nothing connected on that port and it is available
		}
		return false;
	}

	private class JettyLoader implements Runnable {
		@SuppressWarnings("rawtypes")
		@Override
		public void run() {
			failureError = new StringBuffer();
			if (preferences.isAllowRemoteAccess()) {
				// When remote access is off, the previous external-control setting is left
				// unchanged.
				allowExternalControl = preferences.getRemoteAccess().isAllowScheduleExecutionControl();
			}

			try {
				isRunning = false;
				isInProcessOfStarting = true;

				// Reports "not started" up front so NextgenLiaison does not keep a status from a
				// previous server while this one is being built.
				NextgenLiaison.INSTANCE.setServerStartStatus(false, null);
				server = new Server();

				// Attached before start so lifeCycleStarted and lifeCycleFailure can update the
				// flags for this server.
				server.addEventListener(new StartListener());

				// allow form content of any size
				server.setAttribute("org.eclipse.jetty.server.Request.maxFormContentSize", Integer.MAX_VALUE);
				Configurations.setServerDefault(server);

				ArrayList<NetworkConnector> portAlreadyConsumed = new ArrayList<NetworkConnector>();
				// Must run before the authorized list is built, because it sets localPort.
				NetworkConnector[] connectors = getAllConnectors(portAlreadyConsumed);

				// Built from preferences rather than from the bound connectors, so ports dropped
				// as already consumed remain in the list.
				authorizedPortListForReports = new ArrayList<Integer>();
				authorizedPortListForReports.add(localPort);

				if (preferences.isAllowRemoteAccess()) {
					// always authorize the secure port, and the non-secure one only
					// when no security is required
					authorizedPortListForReports.add(preferences.getRemoteAccess().getSecurePort());
					if (preferences.getRemoteAccess().isNoSecurityRequired()) {
						authorizedPortListForReports.add(preferences.getRemoteAccess().getNonSecurePort());
					}
				}

				SessionIdManager idmanager = new DefaultSessionIdManager(server);
				server.setSessionIdManager(idmanager);

				if (portAlreadyConsumed.size() > 0) {
					StringBuffer thePortsStr = new StringBuffer();
					// Joins the taken ports, for example 7080 and 7443 become "7080, 7443", for
					// the ports-consumed message. If some connectors remain, startup goes on with
					// them.
					for (int i = 0; i < portAlreadyConsumed.size(); i++) {
						thePortsStr.append(String.valueOf(portAlreadyConsumed.get(i).getPort()));
						if (i < portAlreadyConsumed.size() - 1) {
							thePortsStr.append(", "); //$NON-NLS-1$
						}
					}
					failureNature = ServiceFailureNature.AGENT_PORT_BINDING_ISSUE_FAILURE;
					failureError.append(pdLog.prepareMessage(ltPlugin, "RPTS1002E_PORTS_CONSUMED",
							69, new String[] { thePortsStr.toString() }));
					if (connectors.length == 0) {
						// if all of the ports that Server would use have been bound, then
						// there is no point going any further
						throw new Exception(failureError.toString());
					}
				}

				server.setConnectors(connectors);

				ArrayList<Handler> rptHandlers = new ArrayList<Handler>();

				/*
				 * add the security handlers first to the handler list
				 */
				if (preferences.isAllowRemoteAccess()
						&& preferences.getRemoteAccess().getUserAuthenticationType() == UserAuthenticationType.FormAuth) {
					// Form-auth security contexts come first in the list, ahead of resource
					// providers and servlet contexts.
					rptHandlers.addAll(createSecurityHandlers());
				}

				/*
				 * add the resource providers
				 */
				rptHandlers.addAll(createResourceProviders());

				/*
				 * add the remaining handlers
				 */
				for (Handler h : createContextHandlers().getHandlers()) {
					rptHandlers.add(h);
				}

				// Reads the plugin's current preferences, not the preferences field, to derive the
				// dataset ports.
				ServerPreferences serverPreferences = RPTServerBundlePlugin.getDefault().getPreferences();
				LoadGenerationCommunicationPreferences commPreferences = serverPreferences.getLoadGeneration();
				int nonSecurePort = commPreferences.getNonSecurePort();
				// The dataset CSV port is one above the agent base port: a base of 7080, from
				// preferences or rptAgentServerBasePort, gives 7081 on the loopback address.
				if (System.getProperty("rptAgentServerBasePort") != null) { //$NON-NLS-1$
					nonSecurePort = Integer.parseInt(System.getProperty("rptAgentServerBasePort")); //$NON-NLS-1$
				}

				DatasetProxyConfig config = NextgenLiaison.INSTANCE.getDatasetProxyConfig();
				config.setCsvPort(nonSecurePort + 1);
				config.setCsvBindAddress(InetAddress.getLoopbackAddress().getHostAddress()); // $NON-NLS-1$
				config.setCsvHostname(System.getProperty("csvHostName", "localhost")); // $NON-NLS-1$
				config.setCsvProtocol("https"); // $NON-NLS-1$

				// The proxy settings follow the agent preferences: the secure port over https when
				// secure, otherwise the non-secure port over http.
				if (commPreferences.isSecure()) {
					config.setProxyProtocol("https"); // $NON-NLS-1$
					config.setProxyPort(commPreferences.getSecurePort());
				} else {
					config.setProxyProtocol("http"); // $NON-NLS-1$
					config.setProxyPort(commPreferences.getNonSecurePort());
				}

				// If we are changing ports, kill the running dataset service
				if (dataSetProcess != null && dataSetProcessPort != nonSecurePort + 1) {
					shutdownDatasetService();
				}

				// Only launched when no process is kept from an earlier load, so a restart on the
				// same port reuses the running service.
				if (dataSetProcess == null) {
					File datasetPluginDir = FileLocator.getBundleFile(Platform.getBundle("com.ibm.rational.test.lt.server"));
					File datasetsDir = new File(datasetPluginDir, "datasets"); // $NON-NLS-1$
					File datasetsJar = new File(datasetsDir, "datasets-service.jar"); // $NON-NLS-1$
					String[] dsCmd = buildDatasetLaunchCommand(config, datasetsJar);
					pdLog.log(ltPlugin, "RPTS1518I_DATASET_OUT", 19,
							new String[] { "Starting dataset service " + String.join(", ", dsCmd) }); //$NON-NLS-1$
					Instant startDs = Instant.now();
					// The command is passed as an argument array, so no shell parses it; the port
					// is recorded so a later load can detect a change.
					dataSetProcess = Runtime.getRuntime().exec(dsCmd);
					dataSetProcessPort = nonSecurePort + 1;

					// Both output streams are drained on daemon threads so the child cannot stall
					// on a full pipe; stdout is logged at level 15 and stderr at level 69.
					DatasetConsoleThread stdOutDrain = new DatasetConsoleThread(dataSetProcess.getInputStream(),
							15, "RPTS1518I_DATASET_OUT");
					stdOutDrain.setName("DSDrain"); // $NON-NLS-1$
					stdOutDrain.setDaemon(true);
					stdOutDrain.start();

					DatasetConsoleThread stdErrDrain = new DatasetConsoleThread(dataSetProcess.getErrorStream(),
							69, "RPTS1519I_DATASET_ERR");
					stdErrDrain.setName("DSDrain"); // $NON-NLS-1$
					stdErrDrain.setDaemon(true);
					stdErrDrain.start();
					// When rpt.junit is unset, waits with the durations shown for the service to
					// be ready; a not-ready result is only logged and startup continues.
					if (System.getProperty("rpt.junit") == null) {
						// Make sure the dataset service is ready to go. Can be slow on cold startups
						WaitForDatasetService waiter = new WaitForDatasetService(Duration.ofSeconds(90),
								Duration.ofMillis(1000), Duration.ofSeconds(1), false);
						waiter.run(new NullProgressMonitor());
						if (waiter.isReady()) {
							Duration dsReadyTime = Duration.between(startDs, Instant.now());
							pdLog.log(ltPlugin, "RPTS1518I_DATASET_OUT", 19,
									new String[] { "Started dataset service available " + dsReadyTime.getSeconds() + "s" }); //$NON-NLS-1$
						} else {
							if (pdLog.wouldLog(ltPlugin, 69)) {
								pdLog.log(ltPlugin, "RPTS1519I_DATASET_ERR", 69,
										new String[] { "Timeout occurred waiting for the dataset service" }); //$NON-NLS-1$
							}
						}
					}
				}

				// Handlers are tried in the order added: the audit logger, then security contexts,
				// resource providers, servlet contexts, web apps, and finally the default handler
				// for anything unmatched.
				HandlerList rootHandler = new RPTGlobalHandlerList();
				rootHandler.addHandler(buildAuditLogger(authorizedPortListForReports));

				rptHandlers.forEach(h -> rootHandler.addHandler(h));
				addWebAppContextHandler(rootHandler);
				rootHandler.addHandler(buildDefaultHandler());

				server.setHandler(rootHandler);

				// Jetty starts with the thread context class loader swapped to a
				// DelegateClassloader over the bundle's loader, and the previous loader is put
				// back after start returns.
				ClassLoader osgiLoader = RPTServerBundlePlugin.class.getClassLoader();
				ClassLoader cl = Thread.currentThread().getContextClassLoader();
				DelegateClassloader dcl = new DelegateClassloader(osgiLoader);
				Thread.currentThread().setContextClassLoader(dcl);
				server.start();

				Thread.currentThread().setContextClassLoader(cl);

				// A non-empty buffer here means the start went ahead while some ports were already
				// consumed, or a listener recorded a failure; it is logged and offered to
				// checkBindFailure.
				if (failureError.length() != 0) {
					if (pdLog.wouldLog(ltPlugin, 69)) {
						pdLog.log(ltPlugin, "RPTS1000E_UNEXPECTED_EXCEPTION_SERVER_STARTUP",
								69, new String[] { failureError.toString() });
					}
					checkBindFailure(failureError.toString());
				}
			} catch (Throwable t) {
				// Keeps a nature already set, such as the port-binding one, and only builds a
				// message when none was recorded, logging the recorded text otherwise.
				if (failureNature == null) {
					failureNature = ServiceFailureNature.UNKNOWN_FAILURE;
				}
				if (failureError.length() == 0) {
					failureError.append(pdLog.prepareMessage(ltPlugin,
							"RPTS1000E_UNEXPECTED_EXCEPTION_SERVER_STARTUP", 69,
							new String[] { t.getMessage() }));

					if (pdLog.wouldLog(ltPlugin, 69)) {
						pdLog.log(ltPlugin, "RPTS1000E_UNEXPECTED_EXCEPTION_SERVER_STARTUP",
								69, new String[] { t.toString() }, t);
					}
				} else {
					if (pdLog.wouldLog(ltPlugin, 69)) {
						pdLog.log(ltPlugin, "RPTS1000E_UNEXPECTED_EXCEPTION_SERVER_STARTUP",
								69, new String[] { failureError.toString() });
					}
				}
				isRunning = false;
				isInProcessOfStarting = false;
				NextgenLiaison.INSTANCE.setServerStartStatus(false, failureError.toString());
				checkBindFailure(t.getLocalizedMessage());
			}
			// Registration happens after both success and failure, which is what lets
			// waitIfStartingUp stop waiting; the static field makes it happen only once.
			if (serviceRegistration == null) {
				// register service with the OSGI container
				serviceRegistration = activator.registerService(IRptServerService.class.getName(),
						RptServerStartupServiceImpl.this, null);
			}
			NextgenLiaison.INSTANCE.registerService(RptServerStartupServiceImpl.this);

			try {
				// A failure to write the URL file is only logged and does not change the start
				// status.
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
	 * The request log receives the authorized report ports so its logger can tell requests on
	 * those ports from others.
	 */
	private static RequestLogHandler buildAuditLogger(List<Integer> authorizedPorts) {
		RequestLogHandler requestLogHandler = new RequestLogHandler();
		requestLogHandler.setRequestLog(new SecurityAuditRequestLogger(authorizedPorts));
		return requestLogHandler;
	}

	/**
	 * Context listing is turned off, so unmatched requests do not reveal the deployed context
	 * paths.
	 */
	private static DefaultHandler buildDefaultHandler() {
		DefaultHandler handler = new DefaultHandler();
		handler.setShowContexts(false);
		return handler;
	}

	private static String[] buildDatasetLaunchCommand(DatasetProxyConfig config, File jarFile) throws IOException {
		List<String> cmd = new ArrayList<>();
		cmd.add(JavaClassPathUtil.getPathToJava17());

		// If we are in developer mode and someone set up a way to debug the service,
		// handle that for dev purposes.
		String debugOpts = System.getProperty("datasetServiceJvmArgs"); // $NON-NLS-1$
		if (debugOpts != null) {
			cmd.add(debugOpts);
		}
		cmd.add("-jar"); //$NON-NLS-1$
		cmd.add(jarFile.getAbsolutePath());
		cmd.add("--spring.profiles.active=wb"); //$NON-NLS-1$
		cmd.add("--spring.config.additional-location=" + setupServerKeyProperties().toPath().toAbsolutePath()
				.toString());
		cmd.add("--server.ssl.key-store=" + setupServerKeyStore().toPath().toAbsolutePath().toString()); //$NON-NLS-1$
		// The same key store file serves as both key store and trust store, matching the Jetty
		// secure connector.
		cmd.add("--server.ssl.trust-store=" + setupServerKeyStore().toPath().toAbsolutePath().toString()); //$NON-NLS-1$
		cmd.add("--server.port=" + config.getCsvPort()); //$NON-NLS-1$
		cmd.add("--server.address=" + config.getCsvBindAddress()); //$NON-NLS-1$
		cmd.add("--dataset.service.exitdetect=true"); //$NON-NLS-1$
		return cmd.toArray(new String[cmd.size()]);
	}

	/**
	 * Reads a child process stream line by line as UTF-8 until the stream ends, logging each line
	 * under its message id at its log level.
	 */
	private class DatasetConsoleThread extends Thread {
		final InputStream in;
		final int pdLogLevel;
		final String msgId;

		DatasetConsoleThread(InputStream in, int pdLogLevel, String msgId) {
			this.in = in;
			this.pdLogLevel = pdLogLevel;
			this.msgId = msgId;
		}

		@Override
		public void run() {
			BufferedReader br = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			String line;
			try {
				while ((line = br.readLine()) != null) {
					if (pdLog.wouldLog(ltPlugin, pdLogLevel)) {
						pdLog.log(ltPlugin, msgId, pdLogLevel, new String[] { line });
					}
				}
			} catch (IOException e) {
				pdLog.log(ltPlugin, "RPTS1515I_UNEXPECTED_EXCEPTION_DATASET_PROCESS", 69, e);
			}
		}
	}

	/**
	 * Replaces any earlier file content with the URL from RPTServerUtilities.getServerUrl(true);
	 * the file is removed when the JVM exits.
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
	 * Extracts the war into the current PT_JETTY folder under the workspace root; if that folder
	 * cannot be set up, Jetty picks its own temp location.
	 */
	private WebAppContext getWebApplicationResourceHandler(Path warFile, Handler handler) {
		WebAppContext wac = new WebAppContext();
		wac.setWar(warFile.toString());
		// don't preserve the extracted web app in the temp directory
		wac.setPersistTempDirectory(false);
		// first load from the web app then check the parent if not found
		wac.setParentLoaderPriority(false);
		try {
			File folder = ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile();
			File jettyDir = new File(folder, PT_JETTY);
			if (!jettyDir.exists()) {
				jettyDir.mkdirs();
			}
			wac.setTempDirectory(jettyDir);
		} catch (Exception e) {
			// do nothing, the temp dir will be in a random location
		}

		// Keeps the two websocket container initializers named here from running for this web app.
		wac.setAttribute("org.eclipse.jetty.containerInitializerExclusionPattern",
				"org.eclipse.jetty.websocket.jsr356.server.deploy.WebSocketServerContainerInitializer|org.eclipse.jetty.websocket.server.NativeWebSocketServletContainerInitializer");

		return wac;
	}

	/**
	 * Marks for deletion folders whose names start with the current PT_JETTY name and are longer
	 * than it. With PT_JETTY equal to "PT_JETTY", folders "PT_JETTY0" and "PT_JETTY12" match,
	 * while the current folder itself is excluded by the length check.
	 */
	private void deleteStrayJettyFolders() {
		File folder = ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile();
		File[] strayFiles = folder.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				if (name.startsWith(PT_JETTY) && name.length() > PT_JETTY.length()) {
					return true;
				} else {
					return false;
				}
			}
		});
		if (strayFiles == null || strayFiles.length <= 0) {
			return;
		}
		for (File f : strayFiles) {
			deleteOnExitFolder(f);
		}
	}

	/**
	 * Builds a realm with one user holding the report-view role and requires that role on every
	 * path. Requests received on portException, which callers pass as localPort, skip the security
	 * check.
	 */
	private static final SecurityHandler basicAuth(UserAuthentication userSpec, int portException)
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
				if (request.getLocalPort() == portException) {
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

	private static final SecurityHandler formAuth(UserAuthentication userSpec, String formUri,
			int portException, List<String> exceptions) {

		Constraint constraint = new Constraint();
		constraint.setName(Constraint.__FORM_AUTH);
		constraint.setRoles(new String[] { Roles.REPORT_VIEW_ROLE.asString() });
		constraint.setAuthenticate(true);

		List<ConstraintMapping> exceptionConstraintMappings = new ArrayList<>();
		for (String exception : exceptions) {
			Constraint c = new Constraint();

			ConstraintMapping constraintMapping = new ConstraintMapping();
			constraintMapping.setConstraint(c);
			constraintMapping.setPathSpec(exception);

			exceptionConstraintMappings.add(constraintMapping);
		}

		ConstraintMapping constraintMapping = new ConstraintMapping();
		constraintMapping.setConstraint(constraint);
		constraintMapping.setPathSpec("/*"); //$NON-NLS-1$

		ConstraintSecurityHandler securityHandler = new ConstraintSecurityHandler() {
			@Override
			protected boolean checkSecurity(Request request) {
				if (request.getLocalPort() == portException) {
					return false;
				}
				return super.checkSecurity(request);
			}
		};

		for (ConstraintMapping cm : exceptionConstraintMappings) {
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
		// The session is renewed when the user authenticates, so the session id used before login
		// is not the one used after.
		securityHandler.setSessionRenewedOnAuthentication(true);

		// Login page is formUri and the error page adds "?onFailure"; with "/login.html" the error
		// page is "/login.html?onFailure", and false redirects to these pages instead of
		// forwarding.
		FormAuthenticator authenticator = new FormAuthenticator(formUri,
				formUri + "?onFailure", false) { //$NON-NLS-1$
			private final static String __J_SECURITY_LOGOUT = "/j_security_logout"; //$NON-NLS-1$
			// Counter and lockout belong to this authenticator instance, so they are shared by
			// every client of the same security context.
			private Integer failureCount = 0;
			private Long lockoutEnd = null;

			@Override
			public UserIdentity login(String username, Object password, ServletRequest servletRequest) {
				// During a lockout every login fails without checking credentials or counting the
				// attempt.
				if (null != lockoutEnd && System.currentTimeMillis() < lockoutEnd) {
					return null;
				}

				UserIdentity identity = super.login(username, password, servletRequest);
				if (identity == null) {
					// Failures one to three only count; the fourth sets lockoutEnd to now plus
					// 600000 ms and resets the count, so after the lockout four more failures are
					// needed.
					failureCount = failureCount + 1;
					// The fourth failure since the last lockout starts a 600000 ms, or 10 minute,
					// lockout and resets the count.
					if (failureCount > 3) {
						// excessive failures, start lockout for 10min
						failureCount = 0;
						lockoutEnd = System.currentTimeMillis() + 600000L; // 10min
					}
				}
				return identity;
			}

			/**
			 * Path Checks to see if the uri is a j_security_logout form submission
			 *
			 * @param uri The encoded URI path, not including query parameters, but with
			 *            path parameters.
			 * @return True if this uri is a j_security_logout form submission
			 */
			public boolean isJSecurityLogout(String uri) {
				// "/app/j_security_logout" and "/app/j_security_logout?x=1" match, while
				// "/app/j_security_logoutx" does not, because only the end or ';', '#', '/' or '?'
				// may follow the name.
				int jsc = uri.indexOf(__J_SECURITY_LOGOUT);
				if (jsc < 0) {
					return false;
				}

				int e = jsc + __J_SECURITY_LOGOUT.length();
				if (e == uri.length()) {
					return true;
				}

				char c = uri.charAt(e);
				if ((c == ';') || (c == '#') || (c == '/') || (c == '?')) {
					return true;
				}

				return false;
			}

			/**
			 * On a POST to j_security_logout, logs out and redirects to formUri
			 */
			@Override
			public Authentication validateRequest(ServletRequest req, ServletResponse res, boolean mandatory)
					throws ServerAuthException {
				// When the parent replies with a challenge or redirect, the Jetty secure-session
				// marker is removed from any existing session.
				Authentication authentication = super.validateRequest(req, res, mandatory);
				if (authentication == Authentication.SEND_CONTINUE) {
					HttpServletRequest request = (HttpServletRequest) req;
					HttpSession session = request.getSession(false);
					if (session != null) {
						// Remove the secure session creation flag
						session.removeAttribute("org.eclipse.jetty.security.sessionCreatedSecure");
					}
				}
				// A POST to the logout path by an authenticated user logs out and redirects:
				// context "/reports" and formUri "/login.html" give "/reports/login.html".
				// SEND_CONTINUE tells Jetty the response is already handled.
				if (authentication instanceof Authentication.User) {
					HttpServletRequest request = (HttpServletRequest) req;

					String uri = request.getRequestURI();
					if (uri == null) {
						uri = URIUtil.SLASH;
					}
					if (isJSecurityLogout(uri) && HttpMethod.POST.is(request.getMethod())) {
						logout(req);

						HttpServletResponse response = (HttpServletResponse) res;
						Request baseRequest = Request.getBaseRequest(request);
						Response baseResponse = baseRequest.getResponse();
						try {
							baseResponse.sendRedirect(
									response.encodeRedirectURL(URIUtil.addPaths(request.getContextPath(), formUri)),
									true);
						} catch (IOException e) {
							throw new ServerAuthException(e);
						}

						return Authentication.SEND_CONTINUE;
					}
				}
				return authentication;
			}
		};

		// Always save the last path taken
		authenticator.setAlwaysSaveUri(true);
		securityHandler.setAuthenticator(authenticator);

		return securityHandler;
	}

	/**
	 * Servlets in contexts using this handler only run for requests received on an authorized
	 * report port; others are not dispatched, and nothing is written here.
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

	// lifecycle of the bundle
	public void unregister() {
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
		shutdownDatasetService();

		if (serviceRegistration != null)
			serviceRegistration.unregister();
	}

	/**
	 * Kills the child process forcibly, waits up to one minute if it is still alive, and clears
	 * the field even if the wait is interrupted, so the next load starts a new process.
	 */
	private void shutdownDatasetService() {
		if (dataSetProcess != null) {
			dataSetProcess.destroyForcibly();
			if (dataSetProcess.isAlive()) {
				try {
					dataSetProcess.waitFor(1, TimeUnit.MINUTES);
				} catch (InterruptedException e) {
					pdLog.log(ltPlugin, "RPTS1004I_DATASET_SERVICE_SHUTDOWN_FAIL", 19);
				}
			}
			dataSetProcess = null;
		}
	}

	private void processResourceProvider(ArrayList<ResourceHandler> ret, IConfigurationElement client)
			throws IOException {
		// Accepts elements named ResourceProvider or alias; others are ignored.
		if (client.getName().compareTo(ELEMENT_RESOURCEPROVIDER) != 0
				&& client.getName().compareTo(ATTR_ALIAS) != 0) {
			return;
		}
		List<String> aliases = new ArrayList<String>();
		IConfigurationElement[] aliasElements = client.getChildren(ATTR_ALIAS);
		for (IConfigurationElement aliasElement : aliasElements) {
			aliases.add(aliasElement.getAttribute(ATTR_VALUE));
		}
		// Defaults: the root folder "resources" and the contributing bundle's namespace as the
		// bundle id.
		String rootDir = client.getAttribute(ATTR_ROOTDIR);
		if (rootDir == null)
			rootDir = VALUE_RESOURCES;

		String bundleid = client.getAttribute(ATTR_BUNDLEID);
		if (bundleid == null)
			bundleid = client.getNamespaceIdentifier();

		IResponseHeaderHandler handler = null;
		// A header handler class that cannot be created is logged, and the provider is built
		// without one.
		if (client.getAttribute(ATTR_RESPONSE_HEADER_HANDLER) != null) {
			try {
				handler = (IResponseHeaderHandler) client
						.createExecutableExtension(ATTR_RESPONSE_HEADER_HANDLER);
			} catch (CoreException e) {
				RPTServerBundlePlugin.getDefault().getLog().log(
						new Status(IStatus.ERROR, "com.ibm.rational.test.lt.server", e.getMessage(), e));
			}
		}
		// Nothing is added when the named bundle is not installed.
		if (Platform.getBundle(bundleid) != null) {
			URL home = FileLocator.resolve(Platform.getBundle(bundleid).getEntry("/")); //$NON-NLS-1$
			String constraintGroup = client.getAttribute(CONSTRAINT_GROUP_ATTR);
			RPTResourceHandler provider;
			// Providers in the "web" constraint group only serve authorized report ports; the
			// others get no port list.
			if (constraintGroup != null && constraintGroup.compareTo(WEB_CONSTRAINT_GROUP) == 0) {
				provider = new RPTResourceHandler(aliases, handler, authorizedPortListForReports);
			} else {
				provider = new RPTResourceHandler(aliases, handler, null);
			}

			// For a jar URL the resource base is built as a string, with one slash dropped: base
			// "jar:file:/x.jar!/" with rootDir "/res" gives "jar:file:/x.jar!/res". Otherwise the
			// bundle's file location is used.
			boolean isJar = home.getProtocol().equals(JAR_EXTENSION);
			if (isJar) {
				String base = home.toString();
				if (base.endsWith("/") && rootDir.startsWith("/")) { //$NON-NLS-1$//$NON-NLS-2$
					rootDir = rootDir.substring(1);
				}
				provider.setResourceBase(base + rootDir);
			} else {
				File homeFile = FileLocator.getBundleFile(Platform.getBundle(bundleid));
				provider.setResourceBase(new File(homeFile, rootDir).getAbsolutePath());
			}
			ret.add(provider);
		}
	}

	/**
	 * Nests the handlers so that the context path selects, sessions hold the login (strict
	 * SameSite, cookies only, 7200 s idle), and form security guards a ResourceHandler, with
	 * localPort exempt.
	 */
	private ContextHandler createSecurityHandler(String contextPath, final String formUri,
			final List<String> exceptions) {
		SecurityHandler securityHandler = formAuth(preferences.getRemoteAccess().getUserAuthentication(),
				formUri, localPort, exceptions);

		securityHandler.setHandler(new ResourceHandler());

		SessionHandler sessionHandler = new SessionHandler();
		sessionHandler.setSameSite(HttpCookie.SameSite.STRICT);
		sessionHandler.setMaxInactiveInterval(INACTIVITY_IN_SECONDS);
		sessionHandler.setSessionTrackingModes(Collections.singleton(SessionTrackingMode.COOKIE));
		sessionHandler.setHandler(securityHandler);

		ContextHandler context = new ContextHandler(contextPath);
		context.setHandler(sessionHandler);

		return context;
	}

	/**
	 * Clears stray PT_JETTY folders first, then adds a web app for each WebArchive element whose
	 * locator returns a war path that exists; locator errors are logged and that element is
	 * skipped.
	 */
	private void addWebAppContextHandler(HandlerList hList) {
		if (hList == null) {
			return;
		}
		deleteStrayJettyFolders();
		for (final IConfigurationElement serviceElement : clients) {
			if (serviceElement.getName().equals("WebArchive")) { //$NON-NLS-1$
				if (serviceElement.getAttribute("locator") != null) { //$NON-NLS-1$
					try {
						IWebArchiveLocator iwal = (IWebArchiveLocator) serviceElement
								.createExecutableExtension("locator"); //$NON-NLS-1$
						Path warPath = iwal.getWebArchiveLocation();
						if (warPath != null && warPath.toFile().exists()) {
							hList.addHandler(getWebApplicationResourceHandler(warPath, new PortController()));
						}
					} catch (CoreException e) {
						RPTServerBundlePlugin.getDefault().getLog().log(
								new Status(IStatus.ERROR, "com.ibm.rational.test.lt.server", e.getMessage(), e));
					}
				}
			}
		}
	}

	private static boolean isServiceOrApplication(String elemName) {
		if ("Service".equals(elemName) || "Application".equals(elemName)) {
			return true;
		}
		return false;
	}

	/**
	 * Builds one servlet context per Service or Application element, with path "/" plus its alias.
	 */
	private ContextHandlerCollection createContextHandlers() throws IOException {
		ContextHandlerCollection contexts = new ContextHandlerCollection();

		// sort on alias first.

		List<IConfigurationElement> sortedClients = new ArrayList<IConfigurationElement>();

		for (final IConfigurationElement serviceElement : clients) {
			if (isServiceOrApplication(serviceElement.getName()) == false) {
				continue;
			}
			// insert sorted
			String alias = serviceElement.getAttribute("alias"); //$NON-NLS-1$

			// Insertion sort that keeps aliases in descending order: inserting "b" into ["c", "a"]
			// stops at index 1, because "a" is less than "b", giving ["c", "b", "a"]. An equal
			// alias only prints the conflict and does not stop the scan, so the later element ends
			// up after the earlier one.
			int index = 0;
			for (index = 0; index < sortedClients.size(); index++) {
				IConfigurationElement sortedClient = sortedClients.get(index);
				String sortedAlias = sortedClient.getAttribute("alias"); //$NON-NLS-1$
				int compareTo = sortedAlias.compareTo(alias);
				if (compareTo == 0) {
					// same alias! report the conflict on stderr
					System.err.println(
							"in com.ibm.rational.test.lt.server.impl.RptServerStartupServiceImpl.createContextHandlers(), detected alias conflict: '" //$NON-NLS-1$
									+ alias + "' handled by " + sortedClient.getAttribute("handler") //$NON-NLS-1$//$NON-NLS-2$
									+ " and " + serviceElement.getAttribute("handler") //$NON-NLS-1$//$NON-NLS-2$
									+ "; second one is ignored"); //$NON-NLS-1$
				} else if (compareTo < 0) {
					// yes this is the index where we want to insert
					break;
				}
			}
			sortedClients.add(index, serviceElement);
		}
		for (IConfigurationElement serviceElement : sortedClients) {
			String alias = serviceElement.getAttribute("alias"); //$NON-NLS-1$
			String path = "/" + alias; //$NON-NLS-1$

			// The constructor adds the new context to contexts.
			ServletContextHandler context = new ServletContextHandler(contexts, path);
			context.setErrorHandler(rptErrorServerHandler);

			String elementConGroup = serviceElement.getAttribute(CONSTRAINT_GROUP_ATTR);
			// Contexts in the "web" group only serve authorized report ports and, when remote
			// basic auth is configured, require login except on localPort.
			if (elementConGroup != null && elementConGroup.compareTo(WEB_CONSTRAINT_GROUP) == 0) {

				context.setServletHandler(new PortController());

				if (preferences.isAllowRemoteAccess() && preferences.getRemoteAccess()
						.getUserAuthenticationType() == UserAuthenticationType.BasicAuth) {
					context.setSecurityHandler(
							basicAuth(preferences.getRemoteAccess().getUserAuthentication(), localPort));
				}
			}

			Object o;
			// A Service element must name an HttpServlet class; if it cannot be created, the stack
			// trace is printed and the context stays registered with no servlet. An Application
			// element is served by a Jersey ServletContainer.
			if ("Service".equals(serviceElement.getName())) { //$NON-NLS-1$
				try {
					o = (HttpServlet) serviceElement.createExecutableExtension("handler"); //$NON-NLS-1$
				} catch (CoreException e) {
					o = null;
					e.printStackTrace();
				}
			} else if ("Application".equals(serviceElement.getName())) { //$NON-NLS-1$
				o = new ServletContainer(JerseyConfigLoader.loadResourceConfig(serviceElement));
			} else {
				// Unreachable for the names let through by isServiceOrApplication.
				throw new IllegalStateException();
			}
			if (o != null) {
				// the servlet is already created, so wrap it in a holder
				context.addServlet((new ServletHolder((Servlet) o)), "/*"); //$NON-NLS-1$
				// no form content size limit, let the services govern it
				context.setMaxFormContentSize(Integer.MAX_VALUE);
			}
		}
		return contexts;
	}

	private ArrayList<ResourceHandler> createResourceProviders() throws IOException {
		ArrayList<ResourceHandler> ret = new ArrayList<ResourceHandler>();
		// Each contributed element is examined; processResourceProvider ignores those that are not
		// resource providers.
		for (IConfigurationElement client : clients) {
			processResourceProvider(ret, client);
		}
		return ret;
	}

	private List<HandlerWrapper> createSecurityHandlers() {
		List<HandlerWrapper> ret = new ArrayList<>();
		for (IConfigurationElement client : clients) {
			if (ELEMENT_SECURITY.equals(client.getName())) {
				String contextPath = client.getAttribute(ATTR_CONTEXTPATH);
				// Paths get a leading slash if missing, so "reports" becomes "/reports"; the
				// exception paths below are treated the same way.
				contextPath = contextPath == null || contextPath.startsWith("/") ? contextPath : "/" + contextPath; //$NON-NLS-1$ //$NON-NLS-2$

				String formUri = client.getAttribute(ATTR_FORM_URI);

				IConfigurationElement[] exceptionsElements = client.getChildren(ATTR_EXCEPTION);
				List<String> exceptions = new ArrayList<>();
				for (IConfigurationElement exceptionElement : exceptionsElements) {
					String exception = exceptionElement.getAttribute(ATTR_VALUE);
					exception = exception == null || exception.startsWith("/") ? exception : "/" + exception; //$NON-NLS-1$//$NON-NLS-2$
					if (exception != null) {
						exceptions.add(exception);
					}
				}

				// Security elements without a contextPath produce no handler; a missing formUri is
				// passed on as null.
				if (contextPath != null) {
					ret.add(createSecurityHandler(contextPath, formUri, exceptions));
				}
			}
		}
		return ret;
	}

	public boolean isRunningSuccessfully() {
		return isRunning;
	}

	RestartListener restartListener = null;

	/**
	 * Called before a restart stops the server, so the reload extracts web apps into a fresh
	 * folder.
	 */
	private void resetJettyTempFolder() {
		// new folder every time, more work but less contention
		PT_JETTY = PT_JETTY_TEMP_FOLDER + Short.toString(PT_JETTY_INDEX++);
	}

	// Deletes the folder tree; whatever can't be deleted now is marked for
	// deletion on exit.
	private void deleteOnExitFolder(File res) {
		if (res == null || res.exists() == false) {
			return;
		}
		if (res.isDirectory()) {
			File[] subFiles = res.listFiles();
			if (subFiles != null && subFiles.length > 0) {
				for (File subFile : subFiles) {
					deleteOnExitFolder(subFile);
				}
			}
		}
		try {
			if (res.delete() == false) {
				// it fails to delete probably because
				// it is still in use, so delete on exit
				res.deleteOnExit();
			}
		} catch (Exception e) {
			pdLog.log(ltPlugin, "RPTS1000E_UNEXPECTED_EXCEPTION_SERVER_STARTUP", 69,
					new String[] { e.toString() + " unable to delete pt_jetty temp folder." }, //$NON-NLS-1$
					e);
		}
	}

	/**
	 * If the server is running, stops it with a new RestartListener, replacing the earlier one,
	 * which starts the reload; otherwise it loads directly. An exception during the stop records
	 * an unknown failure and clears the starting flag.
	 */
	public void restartService() {
		isInProcessOfStarting = true;
		if (isRunningSuccessfully() && server != null) {
			try {
				resetJettyTempFolder();
				if (restartListener != null) {
					server.removeEventListener(restartListener);
				}
				restartListener = new RestartListener();
				server.addEventListener(restartListener);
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

	public void setExternalExecutionControl(boolean allowExternalControl) {
		this.allowExternalControl = allowExternalControl;
	}

	/**
	 * The configured local port from preferences, not the bound localPort, always gets control:
	 * with 8080 configured and 8081 bound, only 8080 returns true.
	 */
	public boolean getExternalExecutionControl(int remotePort) {
		if (remotePort == preferences.getLocalAccess().getLocalPort()) {
			return true;
		}
		return allowExternalControl;
	}

	@Override
	public void restartService(ServerPreferences pref) {
		// The new preferences take effect in the reload that the restart triggers.
		preferences = pref;
		restartService();
	}

	@Override
	public int getLocalWebReportServerPort() {
		return localPort;
	}

	/**
	 * Return startup error if applicable during the startup
	 * 
	 * @return str
	 */
	public String getStartupError() {
		// A load that recorded no error gives null rather than an empty string.
		if (failureError.length() > 0) {
			return failureError.toString();
		}
		return null;
	}

	public ServiceFailureNature getServiceFailureNature() {
		return failureNature;
	}

	/**
	 * Waits until the service is registered and the server has finished starting, whether or not
	 * it is running, or until the time runs out. A value of 0 or less means 180000 ms. Polls every 50 ms and
	 * returns early on interrupt.
	 */
	public void waitIfStartingUp(long maxWaitMs) {
		if (pdLog.wouldLog(ltPlugin, 15)) {
			pdLog.log(ltPlugin, "RPTS1501I_SERVER_WAIT_STARTUP", 15,
					new String[] { "STARTING, " + String.valueOf(serviceRegistration) + "," + String.valueOf(isInProcessOfStarting) //$NON-NLS-1$//$NON-NLS-2$
							+ "," + System.currentTimeMillis() }); //$NON-NLS-1$
		}
		if (maxWaitMs <= 0) {
			maxWaitMs = 180000L;
		}
		long waitUntil = System.currentTimeMillis() + maxWaitMs;
		// The loop ends when the deadline passes, or when the service is registered and the
		// starting flag is clear.
		while (System.currentTimeMillis() < waitUntil && (serviceRegistration == null || isInProcessOfStarting)) {
			try {
				Thread.sleep(50L);
			} catch (InterruptedException e) {
				return;
			}
		}
		if (pdLog.wouldLog(ltPlugin, 15)) {
			pdLog.log(ltPlugin, "RPTS1501I_SERVER_WAIT_STARTUP", 15,
					new String[] { "ENDING, " + String.valueOf(serviceRegistration) + "," + String.valueOf(isInProcessOfStarting) //$NON-NLS-1$//$NON-NLS-2$
							+ "," + System.currentTimeMillis() }); //$NON-NLS-1$
		}
	}
}
