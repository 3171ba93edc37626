/*
 * Reads an XML registration file and turns it into connection and proxy settings for one process,
 * then builds the registration message that describes that process. init() must run first: it
 * records facts about the host and JVM, parses the document once, and fills the fields and maps
 * that the getters read. Within init, the server element fixes the base URI, token and SSL socket
 * factory, and the TokenHandler and RemoteServerLogger are built last from those results.
 * Subclasses supply the source type and a starting registration builder. InjectionClause turns
 * include/exclude elements into host, port and path matchers.
 */
package com.zaldarex.vie.comms.proxy.util;

import com.zaldarex.vie.comms.logger.util.RemoteServerLogger;
import com.zaldarex.vie.comms.logger.util.ServerLogger;
import com.zaldarex.vie.comms.proxy.Proxy;
import com.zaldarex.vie.comms.util.ObjectCommunicatorImpl;
import com.zaldarex.vie.comms.util.PlainThreadFactory;
import com.zaldarex.vie.comms.util.TokenHandler;
import com.zaldarex.vie.comms.util.Utils;
import com.zaldarex.vie.comms.version.Version;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.CodeSource;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds every parsed setting as instance state. Each getter returns null, a default or an empty
 * collection until init() has completed.
 */
public abstract class ProxyRegistrationFactory {

	private static final Logger logger = LoggerFactory.getLogger(ProxyRegistrationFactory.class);

	private static final X509TrustManager TRUST_ALL = new X509TrustManager() {

		@Override
		public void checkClientTrusted(X509Certificate[] arg0, String arg1) throws CertificateException {}

		@Override
		public void checkServerTrusted(X509Certificate[] arg0, String arg1) throws CertificateException {}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return new X509Certificate[0];
		}
	};

	private static final HostnameVerifier TRUST_ALL_VERIFIER = new HostnameVerifier() {

		@Override
		public boolean verify(String hostname, SSLSession session) {
			return true;
		}
	};

	/**
	 * Keystore type used when the ssl element has no trustStoreType attribute.
	 */
	private static final String DEFAULT_KEYSTORE_TYPE = "jks";

	/**
	 * Element and attribute names read from the configuration. Elements are found with
	 * getElementsByTagName, which searches all descendants, so nesting depth does not matter and
	 * the first match in document order wins.
	 */
	protected static final String SERVER_ELEMENT = "server";
	protected static final String BASE_URL_ATTRIBUTE = "base-url";
	protected static final String SECURITY_TOKEN_ATTRIBUTE = "security-token";
	protected static final String TEAM_SPACE_ID_ATTRIBUTE = "team-space-id";

	protected static final String SERVER_SSL_ELEMENT = "ssl";
	protected static final String SERVER_TRUSTALL = "trustAll";
	protected static final String SERVER_TRUSTSTORE = "trustStore";
	protected static final String SERVER_TRUSTSTORE_PASSWORD = "trustStorePassword";
	protected static final String SERVER_TRUSTSTORE_TYPE = "trustStoreType";
	protected static final String SERVER_SSL_PROTOCOL = "protocol";

	protected static final String HTTP_PROXY_ELEMENT = "http-proxy";
	protected static final String HTTPS_PROXY_ELEMENT = "https-proxy";

	protected static final String SSL_SETTINGS_ELEMENT = "ssl-settings";

	protected static final String DOMAINS_ELEMENT = "domains";
	protected static final String IDENTIFIER_ELEMENT = "identifier";
	protected static final String STATISTICS_ELEMENT = "statistics";
	protected static final String DOMAIN_ELEMENT = "domain";
	protected static final String NAME_ATTRIBUTE = "name";
	protected static final String INITIAL_STATE_ATTRIBUTE = "initial-state";
	protected static final String ENVIRONMENT_ELEMENT = "environment";

	protected static final String LOGGER_ELEMENT = "logger";
	protected static final String LOGGER_LEVEL_ATTRIBUTE = "level";

	protected static final String CHAIN_PROXY_ELEMENT = "proxy";

	protected static final String OBSERVED_RESOURCES_ELEMENT = "observed-resources";
	protected static final String EXCLUDE_ELEMENT = "exclude";

	protected static final String DISCOVERY_ELEMENT = "discovery";
	protected static final String CREDENTIALS_ELEMENT = "credentials";
	protected static final String CAPTURE_ATTRIBUTE = "capture";

	protected static final String FREQUENCY_ATTRIBUTE = "frequency";
	protected static final String REPORTING_ELEMENT = "reporting";

	protected static final String HTTP_PROXY_INJECT_ELEMENT = "http-proxy-inject";
	protected static final String INJECT_ELEMENT = "inject";
	protected static final String INJECT_CLAUSE_INCLUDE_ELEMENT = "include";
	protected static final String INJECT_CLAUSE_EXCLUDE_ELEMENT = "exclude";
	protected static final String INJECT_CLAUSE_HOST_ATTRIBUTE = "host";
	protected static final String INJECT_CLAUSE_PORT_ATTRIBUTE = "port";
	protected static final String INJECT_CLAUSE_PATH_ATTRIBUTE = "path";

	protected static final String READ_CONTROL_ELEMENT = "read-control";
	protected static final String MAX_CHUNKED_READ_TIME_ATTRIBUTE = "maxChunkedReadTime";

	protected static final String RTCP_ATTRIBUTE = "rtcp";
	protected static final String HQS_ATTRIBUTE = "hqs";

	public static boolean isLocalhost(String address) {
		if (address == null) {
			return false;
		}
		address = address.trim();
		return "localhost".equals(address.toLowerCase()) || "127.0.0.1".equals(address) || "::1".equals(address);
	}
	
	public static String getMachineName() throws UnknownHostException {
		return InetAddress.getLocalHost().getHostName();
	}

	private String host;

	private URL classLocation;

	/**
	 * URI string handed straight to DocumentBuilder.parse, also reported in the registration and
	 * in error messages.
	 */
	private final String configLocation;

	private String user;

	private String osName;

	private String pid;

	/**
	 * Null when there is no identifier element, but an empty string when the element exists
	 * without a name attribute, because DOM getAttribute returns "" for absent attributes.
	 */
	private String name;

	/*
	 * Default to no observations. This resets to on if the discovery/statistics
	 * element is present and has initial-state="on"
	 */
	private int initialObservationLevel = 0;

	private SSLSocketFactory sslSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();

	private HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

	private URI serverBaseURI;

	private ObjectCommunicatorImpl.SecurityToken securityToken;

	private boolean captureCredentials = false;

	/**
	 * Kept at 10 unless the reporting frequency attribute parses as an integer.
	 */
	private int observationsFrequency = 10;

	/**
	 * Stays at -1 unless read-control carries a maxChunkedReadTime that parses as an integer.
	 */
	private int maxChunkedReadTime = -1;

	/**
	 * Tri-state: null means the rtcp/hqs attributes gave no answer, and isConnectionToLegacyServer
	 * then falls back to the URL path.
	 */
	private Boolean legacyServerFlag = null;

	/**
	 * Set only when the attribute is non-empty and contains neither '/' nor '%'; any other value
	 * leaves it null.
	 */
	private String teamSpaceId;

	/**
	 * Raw attribute name/value pairs copied from the first logger, http-proxy and ssl-settings (or
	 * https-proxy) elements. Chained proxy attributes land in the same maps under a "proxy/"
	 * prefix.
	 */
	private final Map<String, String> logAttributes = new HashMap<String, String>();
	private final Map<String, String> proxyAttributes = new HashMap<String, String>();
	private final Map<String, String> secureProxyAttributes = new HashMap<String, String>();
	/**
	 * Domain name mapped to its environment names in document order. A repeated domain name
	 * replaces the earlier entry.
	 */
	private final Map<String, List<String>> registrationDomains = new HashMap<String, List<String>>();

	private final Map<String, String> proxyInjectAttributes = new HashMap<String, String>();
	/**
	 * Include and exclude clauses in the order they appear as direct children of
	 * http-proxy-inject.
	 */
	private final List<InjectionClause> injectionClauses = new ArrayList<InjectionClause>();

	/**
	 * Parsed DOM kept after init so callers can read elements this class does not interpret.
	 */
	private Document document;

	private ServerLogger serverLogger;

	/**
	 * Passed to RemoteServerLogger in init. The one-argument constructor supplies a
	 * PlainThreadFactory.
	 */
	private final ThreadFactory factory;

	private TokenHandler tokenHandler;

	/**
	 * One compiled pattern per exclude attribute name. Several values for the same name are joined
	 * with '|' before compiling.
	 */
	private final Map<String, Pattern> observedResourcesExcludes = new HashMap<String, Pattern>();

	/**
	 * Stores only the location and thread factory; no I/O happens until init().
	 */
	public ProxyRegistrationFactory(String configLocationUri) {
		this(new PlainThreadFactory(), configLocationUri);
	}

	public ProxyRegistrationFactory(ThreadFactory factory, String configLocationUri) {
		this.factory = factory;
		configLocation = configLocationUri;
	}

	/**
	 * Resolves "registration.xml" against the code location. For a jar at file:/opt/app/lib/a.jar
	 * this gives file:/opt/app/lib/registration.xml, the jar's own directory. A location that
	 * cannot be found surfaces as a NullPointerException and, like a bad URI, yields null.
	 */
	public static URI getDefaultConfigLocation() {
		try {
			return findURIClassLocation().toURI().resolve("registration.xml");
		} catch (URISyntaxException e) {
			return null;
		} catch (NullPointerException e) {
			return null;
		}
	}

	/**
	 * Fills every configuration field in a fixed order. The server section must be parsed before
	 * the final step, because the TokenHandler and logger are built from its URI, socket factory,
	 * verifier and legacy flag. The logger section must be read before getLogLevel() is used
	 * there. Any parse, I/O, keystore or SSL failure is rethrown as ProxyRegistrationException, so
	 * on failure the object is left partly filled.
	 */
	public void init() throws ProxyRegistrationException {
		logger.log(Level.INFO, "RIT Version: " + Version.CURRENT_VERSION);
		try {
			this.host = ProxyRegistrationFactory.getMachineName();
		} catch (UnknownHostException e) {
			throw new ProxyRegistrationException("Failed to get proxy host", e);
		}
		classLocation = findURIClassLocation();
		user = System.getProperty("user.name");
		osName = System.getProperty("os.name");
		pid = ManagementFactory.getRuntimeMXBean().getName();
		logger.log(Level.INFO, "Loading configuration from " + configLocation);
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			// Do not resolve external entities from the configuration document
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			// Reads and parses the whole document in one pass; every later lookup runs on this
			// in-memory tree.
			document = db.parse(configLocation);
			Element root = document.getDocumentElement();
			// Only the first server element is used. Without one, the sections below are still
			// parsed, but the null base URI check near the end then fails init.
			NodeList nl = root.getElementsByTagName(SERVER_ELEMENT);
			if (nl.getLength() > 0) {
				Element server = (Element) nl.item(0);
				// Encode IDN host names before building the URI.
				String serverURL = Java5SafeIDNUtils.encodeHostWithinURI(server.getAttribute(BASE_URL_ATTRIBUTE));
				if (!serverURL.endsWith("/")) {
					serverURL += "/";
				}
				serverBaseURI = new URI(serverURL);
				String token = server.getAttribute(SECURITY_TOKEN_ATTRIBUTE);
				// An absent attribute reads as "", so no token object is made and the TokenHandler
				// later receives null.
				if (token != null && token.length() != 0) {
					securityToken = new ObjectCommunicatorImpl.SecurityToken(token);
				}
				String spaceId = server.getAttribute(TEAM_SPACE_ID_ATTRIBUTE);
				if (spaceId != null && spaceId.length() != 0) {
					if (!spaceId.contains("/") && !spaceId.contains("%")) {
						teamSpaceId = spaceId;
					}
				}
				//legacy mode determined based on rtcp or hqs attribute as exist, otherwise based on url
				String rtcp = server.getAttribute(RTCP_ATTRIBUTE);
				String hqs = server.getAttribute(HQS_ATTRIBUTE);
				// A "true" in either attribute wins over a "false" in the other. For example,
				// rtcp="false" hqs="true" sets the flag to true.
				if ("true".equals(rtcp) || "true".equals(hqs)) {
					legacyServerFlag = true;
				} else if ("false".equals(rtcp) || "false".equals(hqs)) {
					legacyServerFlag = false;
				}
				String protocols = null;
				boolean trustAll = false;
				TrustManagerFactory tmFactory = null;
				nl = server.getElementsByTagName(SERVER_SSL_ELEMENT);
				if (nl.getLength() > 0) {
					Element ssl = (Element) nl.item(0);
					// Boolean.valueOf treats anything other than a case-insensitive "true",
					// including a missing attribute, as false.
					trustAll = Boolean.valueOf(ssl.getAttribute(SERVER_TRUSTALL));
					protocols = ssl.getAttribute(SERVER_SSL_PROTOCOL);
					if (!trustAll) {
						String path = ssl.getAttribute(SERVER_TRUSTSTORE);
						// A missing password becomes an empty char array. A missing trustStore
						// path becomes "", which FileInputStream rejects, so init reports the
						// KeyStore file as not found.
						String password = ssl.hasAttribute(SERVER_TRUSTSTORE_PASSWORD) ? ssl
								.getAttribute(SERVER_TRUSTSTORE_PASSWORD) : "";
						String type = ssl.hasAttribute(SERVER_TRUSTSTORE_TYPE) ? ssl.getAttribute(SERVER_TRUSTSTORE_TYPE)
								: DEFAULT_KEYSTORE_TYPE;
						try {
							// On success the factory holds trust managers built from this store's
							// certificates. The Throwable catch below wraps every remaining
							// failure, such as a wrong password or a corrupt file.
							KeyStore ts = loadKeyStore(path, password, type);
							tmFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
							tmFactory.init(ts);
						} catch (KeyStoreException e) {
							throw new ProxyRegistrationException("Unsupported KeyStore type: " + type, e);
						} catch (NoSuchAlgorithmException e) {
							throw new ProxyRegistrationException("Unknown KeyStore algorithm: " + e.getMessage(), e);
						} catch (FileNotFoundException e) {
							throw new ProxyRegistrationException("Failed to find trusted KeyStore file: " + path, e);
						} catch (Throwable e) {
							throw new ProxyRegistrationException("Failed to load trusted certificates from KeyStore: "
									+ e.getMessage(), e);
						}
					}
				}
				// Picks the socket factory in priority order: trustAll, then the loaded trust
				// store, then a context with the JDK default trust managers when no
				// javax.net.ssl.trustStore property is set. If none applies, the
				// HttpsURLConnection default set in the field initialiser stays. Only the trustAll
				// branch replaces the hostname verifier.
				try {
					if (trustAll) {
						sslSocketFactory = createSSLSocketFactory(protocols, TRUST_ALL);
						hostnameVerifier = TRUST_ALL_VERIFIER;
					} else if (tmFactory != null && tmFactory.getTrustManagers().length > 0) {
						sslSocketFactory = createSSLSocketFactory(protocols, tmFactory.getTrustManagers());
					} else if (System.getProperty("javax.net.ssl.trustStore") == null) {
						// keep the default socket factory if trustStore exists
						sslSocketFactory = createSSLSocketFactory(protocols, (TrustManager[]) null);
					}
				} catch (NoSuchAlgorithmException e) {
					throw new ProxyRegistrationException("Invalid SSL Protocol: " + e.getMessage(), e);
				} catch (KeyManagementException e) {
					throw new ProxyRegistrationException("Failed to initalise SSLContext: " + e.getMessage(), e);
				}
			}
			// Copies every attribute of the first logger element, so getLogLevel and the other
			// getLogAttribute overloads can read keys this class does not name.
			nl = root.getElementsByTagName(LOGGER_ELEMENT);
			if (nl.getLength() > 0) {
				Element proxy = (Element) nl.item(0);
				NamedNodeMap attributes = proxy.getAttributes();
				for (int i = 0; i < attributes.getLength(); i++) {
					Node attribute = attributes.item(i);
					logAttributes.put(attribute.getNodeName(), attribute.getNodeValue());
				}
			}
			nl = root.getElementsByTagName(IDENTIFIER_ELEMENT);
			if (nl.getLength() > 0) {
				Element identifier = (Element) nl.item(0);
				name = identifier.getAttribute(NAME_ATTRIBUTE);
			}
			nl = root.getElementsByTagName(READ_CONTROL_ELEMENT);
			if (nl.getLength() > 0) {
				Element readControl = (Element) nl.item(0);
				String s = readControl.getAttribute(MAX_CHUNKED_READ_TIME_ATTRIBUTE);
				try {
					// A missing attribute is "" and fails to parse, so -1 is kept.
					maxChunkedReadTime = Integer.parseInt(s);
				} catch (NumberFormatException e) {
					// if integer parse fails, continue with default
				}
			}

			// If discovery element exists and is nested under root, select it as root for
			// subsequent parsing, otherwise fallback to using the document independent of
			// a discovery element (current behaviour for example injection setup)

			Element discoveryRoot = root;
			// Exactly one discovery element narrows the scope for statistics, observed-resources,
			// credentials and reporting. With zero or several, those are searched across the whole
			// document.
			nl = root.getElementsByTagName(DISCOVERY_ELEMENT);
			if (nl.getLength() == 1) {
				discoveryRoot = (Element) nl.item(0);
			}

			nl = discoveryRoot.getElementsByTagName(STATISTICS_ELEMENT);
			if (nl.getLength() > 0) {
				Element identifier = (Element) nl.item(0);
				String s = identifier.getAttribute(INITIAL_STATE_ATTRIBUTE);
				if ("on".equalsIgnoreCase(s)) {
					initialObservationLevel = 1;
				}
			}

			// Collects values per attribute name before compiling them, so repeated attributes
			// across several exclude elements merge into one alternation.
			Map<String, String> tempExcludes = new HashMap<String, String>();
			nl = discoveryRoot.getElementsByTagName(OBSERVED_RESOURCES_ELEMENT);
			if (nl.getLength() > 0) {
				Element observedResources = (Element) nl.item(0);

					NodeList excludesList = observedResources.getElementsByTagName(EXCLUDE_ELEMENT);
					for (int i = 0; i < excludesList.getLength(); i++) {
						Element excludes = (Element) excludesList.item(i);
						NamedNodeMap attributes = excludes.getAttributes();
						for (int j = 0; j < attributes.getLength(); j++) {
							Node attribute = attributes.item(j);
							// The attribute name is the map key. The existing comment's two
							// MBeanType entries end up as a single "A|B" string under "MBeanType".
							String s = tempExcludes.get(attribute.getNodeName());

							/**
							 * Note: multiple entries for the same attribute are ORed. For example:
							 *
							 * <exclude MBeanType="org.apache.catalina.mbeans.(GlobalResource)" />
							 *
							 * <exclude MBeanType="org.apache.tomcat.util.threads.(ThreadPool)" />
							 *
							 * will be ORed, creating a pattern:
							 * org.apache.catalina.mbeans.(GlobalResource)|org.apache.tomcat.util.threads.(ThreadPool)
							 */
							if (s != null) {
								s = s + "|" + attribute.getNodeValue();
							} else {
								s = attribute.getNodeValue();
							}
							tempExcludes.put(attribute.getNodeName(), s);
						}
					}
			}

			//Validate each excludes value and build a map of Pattern's.
			for (Map.Entry<String, String> entry : tempExcludes.entrySet()) {
				String val = entry.getValue();
				try {
					// A bad regex drops the whole entry for that attribute name, including any
					// valid alternatives joined into it, and init only logs a warning.
					Pattern p = Pattern.compile(val);
					observedResourcesExcludes.put(entry.getKey(), p);
				} catch (java.util.regex.PatternSyntaxException e) {
					logger.log(Level.WARNING,
							"A syntax exception occurred processing observed resource excludes list " + val);
				}
			}
			// Capture turns on only for a case-insensitive "on"; any other value or a missing
			// element leaves it off.
			nl = discoveryRoot.getElementsByTagName(CREDENTIALS_ELEMENT);
			if (nl.getLength() > 0) {
				Element identifier = (Element) nl.item(0);
				String s = identifier.getAttribute(CAPTURE_ATTRIBUTE);
				if ("on".equalsIgnoreCase(s)) {
					captureCredentials = true;
				}
			}
			// Uses the first reporting element under the discovery scope. A non-numeric or missing
			// frequency keeps the default 10.
			nl = discoveryRoot.getElementsByTagName(REPORTING_ELEMENT);
			if (nl.getLength() > 0) {
				Element identifier = (Element) nl.item(0);
				String s = identifier.getAttribute(FREQUENCY_ATTRIBUTE);
				try {
					observationsFrequency = Integer.parseInt(s);
				} catch (NumberFormatException e) {
					// if integer parse fails, continue with default
				}
			}
			// Any attribute on http-proxy, or on its first nested proxy element, makes
			// hasHTTPProxy() true. A nested <proxy host="h"/> is stored under the key
			// "proxy/host".
			nl = root.getElementsByTagName(HTTP_PROXY_ELEMENT);
			if (nl.getLength() > 0) {
				Element proxy = (Element) nl.item(0);
				NamedNodeMap attributes = proxy.getAttributes();
				for (int i = 0; i < attributes.getLength(); i++) {
					Node attribute = attributes.item(i);
					proxyAttributes.put(attribute.getNodeName(), attribute.getNodeValue());
				}
				NodeList pnl = proxy.getElementsByTagName(CHAIN_PROXY_ELEMENT);
				if (pnl.getLength() > 0) {
					Element chainedProxy = (Element) pnl.item(0);
					NamedNodeMap chainAttrs = chainedProxy.getAttributes();
					for (int i = 0; i < chainAttrs.getLength(); i++) {
						Node attribute = chainAttrs.item(i);
						proxyAttributes.put("proxy/" + attribute.getNodeName(), attribute.getNodeValue());
					}
				}
			}
			// ssl-settings takes precedence. The older https-proxy element is read only when no
			// ssl-settings element exists, and the info line is logged each time that happens.
			nl = root.getElementsByTagName(SSL_SETTINGS_ELEMENT);
			// backwards compatibility, look for https-proxy element
			if (nl.getLength() == 0) {
				nl = root.getElementsByTagName(HTTPS_PROXY_ELEMENT);
				logger.log(Level.INFO, "No ssl-settings element detected, looking for https-proxy element");
			}
			if (nl.getLength() > 0) {
				Element proxy = (Element) nl.item(0);
				NamedNodeMap attributes = proxy.getAttributes();
				for (int i = 0; i < attributes.getLength(); i++) {
					Node attribute = attributes.item(i);
					secureProxyAttributes.put(attribute.getNodeName(), attribute.getNodeValue());
				}
				NodeList pnl = proxy.getElementsByTagName(CHAIN_PROXY_ELEMENT);
				if (pnl.getLength() > 0) {
					Element chainedProxy = (Element) pnl.item(0);
					NamedNodeMap chainAttrs = chainedProxy.getAttributes();
					for (int i = 0; i < chainAttrs.getLength(); i++) {
						Node attribute = chainAttrs.item(i);
						secureProxyAttributes.put("proxy/" + attribute.getNodeName(), attribute.getNodeValue());
					}
				}
			}
			// Reads only the first domains element. Each domain's environment list is built fresh,
			// so a domain with no environments maps to an empty list.
			nl = root.getElementsByTagName(DOMAINS_ELEMENT);
			if (nl.getLength() > 0) {
				Element domains = (Element) nl.item(0);
				NodeList dnl = domains.getElementsByTagName(DOMAIN_ELEMENT);
				for (int i = 0; i < dnl.getLength(); i++) {
					Element domain = (Element) dnl.item(i);
					String dName = domain.getAttribute(NAME_ATTRIBUTE);
					NodeList enl = domain.getElementsByTagName(ENVIRONMENT_ELEMENT);
					List<String> envs = new ArrayList<String>();
					for (int j = 0; j < enl.getLength(); j++) {
						Element environment = (Element) enl.item(j);
						envs.add(environment.getAttribute(NAME_ATTRIBUTE));
					}
					registrationDomains.put(dName, envs);
				}
			}
			// Attributes of http-proxy-inject and of its first inject descendant are merged into
			// one map. An inject attribute with the same name overwrites the outer one because it
			// is put second.
			nl = root.getElementsByTagName(HTTP_PROXY_INJECT_ELEMENT);
			if (nl.getLength() > 0) {
				Element proxyInject = (Element) nl.item(0);
				NamedNodeMap attributes = proxyInject.getAttributes();
				for (int i = 0; i < attributes.getLength(); i++) {
					Node attribute = attributes.item(i);
					proxyInjectAttributes.put(attribute.getNodeName(), attribute.getNodeValue());
				}
				// nl is reused here and below. From this point it refers to children of
				// http-proxy-inject, not to the root-level search.
				nl = proxyInject.getElementsByTagName(INJECT_ELEMENT);
				if (nl.getLength() > 0) {
					// There should only be one.
					Element inject = (Element) nl.item(0);
					attributes = inject.getAttributes();
					for (int i = 0; i < attributes.getLength(); i++) {
						Node attribute = attributes.item(i);
						proxyInjectAttributes.put(attribute.getNodeName(), attribute.getNodeValue());
					}
				}
				// getChildNodes returns only direct children, including text nodes. The instanceof
				// check skips text, and any element not named include or exclude is ignored.
				nl = proxyInject.getChildNodes();
				if (nl.getLength() > 0) {
					for (int i = 0; i < nl.getLength(); i++) {
						Node node = nl.item(i);
						if (node instanceof Element) {
							Element clause = (Element) node;
							boolean exclude = false;
							if (INJECT_CLAUSE_EXCLUDE_ELEMENT.equals(clause.getNodeName())) {
								exclude = true;
							} else if (!INJECT_CLAUSE_INCLUDE_ELEMENT.equals(clause.getNodeName())) {
								continue;
							}
							String host = clause.getAttribute(INJECT_CLAUSE_HOST_ATTRIBUTE);
							String port = clause.getAttribute(INJECT_CLAUSE_PORT_ATTRIBUTE);
							String path = clause.getAttribute(INJECT_CLAUSE_PATH_ATTRIBUTE);
							InjectionClause ic = new InjectionClause(exclude, host, port, path);
							injectionClauses.add(ic);
						}
					}
				}
			}
			// Checked after the whole document is parsed, so a missing server element is reported
			// even when other sections are present.
			if (serverBaseURI == null) {
				throw new ProxyRegistrationException("No " + SERVER_ELEMENT + " element found in " + configLocation,
						(Throwable) null);
			}
			// Both are built from the same socket factory and verifier chosen above. Legacy
			// detection runs here, after serverBaseURI is known to be non-null.
			tokenHandler = new TokenHandler(serverBaseURI, securityToken != null ? securityToken.securityToken : null,
					sslSocketFactory, hostnameVerifier, isConnectionToLegacyServer());
			serverLogger = new RemoteServerLogger(factory, getLogLevel(), getSourceType(), getHost(), serverBaseURI, sslSocketFactory,
					hostnameVerifier, tokenHandler, isConnectionToLegacyServer(), teamSpaceId);
		} catch (ParserConfigurationException e) {
			throw new ProxyRegistrationException("Failed to create document builder", e);
		} catch (URISyntaxException e) {
			throw new ProxyRegistrationException("Invalid server base URL", e);
		} catch (MalformedURLException e) {
			throw new ProxyRegistrationException("Failed to resolve log URL", e);
		} catch (org.xml.sax.SAXException e) {
			throw new ProxyRegistrationException("Failed to parse " + configLocation, e);
		} catch (FileNotFoundException e) {
			// These handlers are subclasses of IOException, so they must come before the final
			// IOException handler for the more specific message to be used.
			throw new ProxyRegistrationException("Failed to find file " + e.getMessage(), e);
		} catch (IOException e) {
			throw new ProxyRegistrationException("Failed to parse " + configLocation, e);
		}
	}

	/**
	 * Reads the logger element's level attribute as an enum and falls back to
	 * ServerLogger.DEFAULT_LOG_LEVEL when it is missing or not an accepted value.
	 */
	public com.zaldarex.vie.comms.logger.Logger.LogEvent.Level getLogLevel() {
		return getLogAttribute(LOGGER_LEVEL_ATTRIBUTE, ServerLogger.DEFAULT_LOG_LEVEL);
	}

	public String getHost() {
		return host;
	}

	public URL getClassLocation() {
		return classLocation;
	}

	public String getConfigLocation() {
		return configLocation;
	}

	public String getUser() {
		return user;
	}

	public String getOsName() {
		return osName;
	}

	public URI getServerBaseURI() {
		return serverBaseURI;
	}

	public String getTeamSpaceId() {
		return teamSpaceId;
	}

	public SSLSocketFactory getSslSocketFactory() {
		return sslSocketFactory;
	}

	public HostnameVerifier getHostnameVerifier() {
		return hostnameVerifier;
	}

	public String getLogAttribute(String name) {
		return logAttributes.get(name);
	}

	/**
	 * Utils.defaultIfEmpty supplies the fallback when the attribute is missing.
	 */
	public String getLogAttribute(String name, String defaultValue) {
		return Utils.defaultIfEmpty(logAttributes.get(name), defaultValue);
	}

	/**
	 * Converts the raw attribute string through Utils.defaultIfNotEnumValue, so values that do not
	 * map to a constant of T give defaultValue.
	 */
	public <T extends Enum<T>> T getLogAttribute(String name, T defaultValue) {
		return Utils.defaultIfNotEnumValue(logAttributes.get(name), defaultValue);
	}

	public String getProxyAttribute(String name) {
		return proxyAttributes.get(name);
	}

	public String getSecureProxyAttribute(String name) {
		return secureProxyAttributes.get(name);
	}

	public String getProxyAttribute(String name, String defaultValue) {
		return Utils.defaultIfEmpty(proxyAttributes.get(name), defaultValue);
	}

	public String getSecureProxyAttribute(String name, String defaultValue) {
		return Utils.defaultIfEmpty(secureProxyAttributes.get(name), defaultValue);
	}

	public <T extends Enum<T>> T getProxyAttribute(String name, T defaultValue) {
		return Utils.defaultIfNotEnumValue(proxyAttributes.get(name), defaultValue);
	}

	public String getProxyInjectAttribute(String name) {
		return proxyInjectAttributes.get(name);
	}

	/**
	 * Returns the live list, not a copy, so callers see and can change the clauses in document
	 * order.
	 */
	public List<InjectionClause> getProxyInjectionClauses() {
		return injectionClauses;
	}

	/**
	 * Read-only view over the live map. Iteration order follows HashMap, not the document.
	 */
	public Map<String, List<String>> getRegistrationDomains() {
		return Collections.unmodifiableMap(registrationDomains);
	}

	public Document getConfigurationDocument() {
		return document;
	}

	/**
	 * Must run after a successful init(): getClassLocation() is dereferenced here and would be
	 * null before it. The subclass builder is filled with host, process and domain details, and
	 * the log level is set last.
	 */
	public Proxy.Registration createRegistration() {
		final Proxy.Registration.Builder registration = createSpecificRegistration();
		registration.setUsername(getUser());
		registration.setClassLocation(getClassLocation().toString());
		registration.setConfigLocation(getConfigLocation());
		registration.setHost(getHost());
		registration.setVersion(Version.CURRENT_VERSION);
		registration.setOsName(getOsName());
		registration.setPid(getPid());
		registration.setInitialObservationLevel(getInitialObservationLevel());
		// Skipped only when no identifier element exists. An identifier without a name attribute
		// still sets an empty name.
		if (getName() != null) {
			registration.setName(getName());
		}
		for (Map.Entry<String, List<String>> entry : getRegistrationDomains().entrySet()) {
			final Proxy.RegistrationDomain.Builder domain = Proxy.RegistrationDomain.newBuilder();
			domain.setName(entry.getKey());
			domain.addAllEnvironmentNames(entry.getValue());
			registration.addRegistrationDomains(domain);
		}
		registration.setLogLevel(getLogLevel());
		return registration.build();
	}

	public String getName() {
		return name;
	}

	public String getPid() {
		return pid;
	}

	public ServerLogger getServerLogger() {
		return serverLogger;
	}

	public TokenHandler getTokenHandler() {
		return tokenHandler;
	}

	public boolean isConnectionToLegacyServer() {
		if (legacyServerFlag != null) {
			// legacy mode determined based on rtcp or hqs attribute as exist, otherwise based on url
			return legacyServerFlag;
		}
		// serverBaseURI is non-null after a successful init; calling this earlier dereferences
		// null.
		String path = serverBaseURI.getPath().toUpperCase();
		return path.endsWith("RTCP/") || path.endsWith("RTCP");
	}

	/**
	 * True whenever at least one attribute was stored, including only "proxy/" chain attributes.
	 */
	public boolean hasHTTPProxy() {
		return !proxyAttributes.isEmpty();
	}

	public boolean hasHTTPSProxy() {
		return !secureProxyAttributes.isEmpty();
	}

	public ObjectCommunicatorImpl.SecurityToken getSecurityToken() {
		return securityToken;
	}

	public int getInitialObservationLevel() {
		return initialObservationLevel;
	}

	/**
	 * Returns the live map, keyed by exclude attribute name.
	 */
	public Map<String, Pattern> getExcludedObservationResourcePatterns() {
		return observedResourcesExcludes;
	}

	/**
	 * Fixed false here; subclasses may override it.
	 */
	public boolean shouldAlwaysIncludeResourceTypeInObservations() {
		return false;
	}

	public boolean allowCredentialsCapture() {
		return captureCredentials;
	}

	public int getObservationsFrequency() {
		return observationsFrequency;
	}

	public int getMaxChunkedReadTime() {
		return maxChunkedReadTime;
	}

	protected abstract com.zaldarex.vie.comms.logger.Logger.LogEvent.SourceType getSourceType();

	protected abstract Proxy.Registration.Builder createSpecificRegistration();

	/**
	 * Loads a keystore of the given type from a file path. The stream is closed in finally even
	 * when load throws, and the exception then propagates to init.
	 */
	private KeyStore loadKeyStore(String path, String password, String type) throws KeyStoreException, FileNotFoundException, IOException,
			NoSuchAlgorithmException, CertificateException {
		InputStream is = null;
		try {
			KeyStore keyStore = KeyStore.getInstance(type);
			is = new FileInputStream(path);
			keyStore.load(is, password.toCharArray());
			return keyStore;
		} finally {
			if (is != null) {
				is.close();
			}
		}
	}

	/**
	 * Builds a context for the first available protocol and initialises it with no key managers
	 * and the default random source. A null trust manager array makes SSLContext use the JDK
	 * default trust managers.
	 */
	private SSLSocketFactory createSSLSocketFactory(String protocols, TrustManager... trustManagers)
			throws NoSuchAlgorithmException, KeyManagementException {
		SSLContext ctx = getSSLContext(protocols);
		ctx.init(null, trustManagers, null);
		return ctx.getSocketFactory();
	}

	/**
	 * Returns the first protocol name the JDK accepts. With "TLSv1.3, TLS" it tries "TLSv1.3" and
	 * then "TLS", trimming each. If every name fails, the last failure is thrown. The value ","
	 * splits to an empty array, so the initial "No protocols specified" exception is thrown.
	 */
	private SSLContext getSSLContext(String protocolsString) throws NoSuchAlgorithmException {
		List<String> protocols;
		// An empty or absent protocol attribute reads as "" and selects the built-in fallback
		// list.
		if (protocolsString != null && !protocolsString.trim().equals("")) {
			protocols = Arrays.asList(protocolsString.split(","));
		} else {
			protocols = Arrays.asList(new String[] { "SSL_TLSv2", "TLS", "TLSv1" }); // include legacy protocol
		}
		NoSuchAlgorithmException e = new NoSuchAlgorithmException("No protocols specified");
		for (String prot : protocols) {
			try {
				return SSLContext.getInstance(prot.trim());
			} catch (NoSuchAlgorithmException nsae) {
				e = nsae;
			}
		}
		throw e;
	}

	/**
	 * Converts the code location to a URL that URI parsing accepts. File paths containing spaces
	 * fail toURI, so spaces are escaped: file:/C:/My Apps/a.jar becomes file:/C:/My%20Apps/a.jar.
	 * If that still fails, the original URL is returned.
	 */
	private static URL findURIClassLocation() {
		URL url = findClassLocation();
		try {
			url.toURI();
		} catch (URISyntaxException e) {
			try {
				url = new URL(url.toString().replace(" ", "%20"));
			} catch (MalformedURLException e1) {}
		}
		return url;
	}

	/**
	 * Prefers the protection domain's code source. Only when that gives no location does it parse
	 * the URL of the class file itself.
	 */
	private static URL findClassLocation() {
		URL location = null;

		CodeSource codeSource = ProxyRegistrationFactory.class.getProtectionDomain().getCodeSource(); // Entry for normal jar file
		if (codeSource != null) {
			location = codeSource.getLocation();
		}
		if (location == null) {
			if (codeSource != null) {
				logger.log(Level.DEBUG, "Cannot get location from codesource " + codeSource.toString());
			}
			String urlString = whereFrom(ProxyRegistrationFactory.class);
			logger.log(Level.DEBUG, "url string " + urlString);

			// On AIX, URL references to files under the 'loadable.bundles/output/' folder are
			// represented in a different format to those under the usual 'plugins/' folder.
			// We're searching for the closest entry with the 'file' protocol followed by a ':' which will
			// be the first character in the string with the file directory location.
			try {
				// Takes the text from "file:" up to the '!' separator, so
				// jar:file:/x/a.jar!/com/... becomes file:/x/a.jar.
				location = new URL(urlString.substring(urlString.indexOf("file:"), urlString.indexOf('!')));
			} catch (MalformedURLException e) {
				throw new AssertionError(e); // There's no recovery from this error, fail!
			}
		}
		return location;
	}

	/**
	 * Returns the URL string of this class's .class resource, or null when no loader or resource
	 * is found. For a class loaded by the bootstrap loader, it climbs from the system loader to
	 * its topmost ancestor and asks that loader instead.
	 */
	private static String whereFrom(Class<?> c) {
		ClassLoader loader = c.getClassLoader();
		if (loader == null) {
			loader = ClassLoader.getSystemClassLoader();
			while (loader != null) {
				if (loader.getParent() == null) {
					break;
				}
				loader = loader.getParent();
			}
		}
		if (loader != null) {
			String name = c.getName();
			URL resource = loader.getResource(name.replace('.', '/') + ".class");
			if (resource != null) {
				return resource.toString();
			}
		}
		return null;
	}

	/**
	 * One include or exclude rule. Each of host, port and path is optional, and an absent or
	 * unusable part matches everything.
	 */
	public static class InjectionClause {

		private final boolean exclude;
		private final String host;
		private final String port;
		private final String path;
		private Pattern hostPattern;
		private Pattern pathPattern;
		private BitSet ports;

		/**
		 * Keeps the trimmed raw strings for toString and compiles matchers from them. A host or
		 * path regex that fails to compile only logs a warning and leaves that pattern null, so
		 * the clause then matches any host or path.
		 */
		public InjectionClause(boolean exclude, String host, String port, String path) {
			this.exclude = exclude;
			this.host = host != null ? host.trim() : null;
			this.port = port != null ? port.trim() : null;
			this.path = path != null ? path.trim() : null;
			if (host != null && !"".equals(host.trim())) {
				try {
					hostPattern = Pattern.compile(host.trim());
				} catch (java.util.regex.PatternSyntaxException e) {
					logger.log(Level.WARNING,
							"A syntax exception occurred processing injection include/exclude host value: " + host);
				}
			}
			// Ports are a comma list of single numbers or inclusive ranges. For example,
			// "80,8000-8002" sets bits 80, 8000, 8001 and 8002. Invalid pieces are logged and
			// skipped, while valid pieces are kept. An absent attribute arrives as "", fails to
			// parse, and leaves ports null, so every port matches.
			if (port != null) {
				final String[] parts = port.trim().split(",");
				for (String part : parts) {
					// A part with a leading minus such as "-5" splits into "" and "5" and fails to
					// parse as a range.
					final String[] range = part.trim().split("-");
					if (range.length == 1) {
						try {
							int p = Integer.parseInt(range[0]);
							if (ports == null) {
								ports = new BitSet();
							}
							ports.set(p);
						} catch (java.lang.NumberFormatException e) {
							logger.log(Level.WARNING,
									"An invalid value was encountered for injection include/exclude port: " + port);
						}
					} else if (range.length == 2) {
						try {
							int p1 = Integer.parseInt(range[0]);
							int p2 = Integer.parseInt(range[1]);
							// The end must be strictly greater than the start, so "8080-8080" is
							// rejected with a warning; a single port must be written alone.
							if (p2 > p1) {
								for (int i = p1; i <= p2; i++) {
									if (ports == null) {
										ports = new BitSet();
									}
									ports.set(i);
								}
							} else {
								logger.log(Level.WARNING,
										"An invalid value was encountered for injection include/exclude port: " + port);
							}
						} catch (java.lang.NumberFormatException e) {
							logger.log(Level.WARNING,
									"An invalid value was encountered for injection include/exclude port: " + port);
						}
					} else {
						logger.log(Level.WARNING,
								"An invalid value was encountered for injection include/exclude port: " + port);
					}
				}
			}
			if (path != null && !"".equals(path.trim())) {
				try {
					pathPattern = Pattern.compile(path.trim());
				} catch (java.util.regex.PatternSyntaxException e) {
					logger.log(Level.WARNING,
							"A syntax exception occurred processing injection include/exclude path value: " + path);
				}
			}
		}

		public boolean isExclude() {
			return exclude;
		}

		/**
		 * Uses matches(), so the regex must cover the whole host. With pattern "api\..*", the host
		 * "api.x.com" matches but "x.api.com" does not.
		 */
		public boolean matchesHost(String host) {
			if (hostPattern != null) {
				Matcher m = hostPattern.matcher(host);
				return m.matches();
			}
			// NULL always matches
			return true;
		}

		/**
		 * Checks membership in the bit set built from the port list; with no parsed ports every
		 * port is accepted.
		 */
		public boolean matchesPort(int port) {
			if (ports != null) {
				return ports.get(port);
			}
			// NULL always matches
			return true;
		}

		public boolean matchesPath(String path) {
			if (pathPattern != null) {
				Matcher m = pathPattern.matcher(path);
				return m.matches();
			}
			// NULL always matches
			return true;
		}

		/**
		 * Prints the trimmed strings as configured rather than the compiled matchers. A missing
		 * value prints "not_specified", although an absent DOM attribute arrives as "" and so
		 * prints empty.
		 */
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("(InjectionClause");
			sb.append(" type=").append(exclude ? "exclude" : "include");
			sb.append(" host=").append(host != null ? host : "not_specified");
			sb.append(" port=").append(port != null ? port : "not_specified");
			sb.append(" path=").append(path != null ? path : "not_specified");
			sb.append(")");
			return sb.toString();
		}
	}

}
