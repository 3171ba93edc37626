/*
 * Wraps an Apache HttpClient for talking to one server: each constructor records the server root
 * URL, context path and authentication type, and prepares process-wide JAAS/Kerberos system
 * properties or a key-manager security provider when that type needs them. The first executeMethod
 * call lazily builds one pooled client whose socket registry, auth scheme registry, cookie policy,
 * proxy route and credentials provider are all chosen from the authentication type and proxy
 * settings recorded before it, so setProxySettings must run before the first request to affect
 * routing. login runs a form or basic-auth handshake (or a single probing GET for other types)
 * through executeMethod and followRedirects, and sets the connected flag. logout reads that flag
 * before it closes and discards the client.
 */
package com.ibm.rqm.integration.client.clientlib;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.Locale;

import javax.net.ssl.KeyManager;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthSchemeProvider;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.AuthSchemes;
import org.apache.http.client.config.CookieSpecs;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.config.ConnectionConfig;
import org.apache.http.config.Lookup;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.config.SocketConfig;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.cookie.CookieSpecProvider;
import org.apache.http.impl.auth.BasicSchemeFactory;
import org.apache.http.impl.auth.win.WindowsCredentialsProvider;
import org.apache.http.impl.auth.win.WindowsNegotiateSchemeFactory;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.client.SystemDefaultCredentialsProvider;
import org.apache.http.impl.conn.DefaultProxyRoutePlanner;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.impl.cookie.RFC6265CookieSpecProvider;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class JFSHttpsClient
{
	private String protocol;
	private String host;
	private int port;
	/**
	 * Stored by login so that relogin can replay the same credentials; both stay null until login
	 * has been called once.
	 */
	private String username;
	private String password;
	protected URL serverURL;
	private String path;
	private String proxy;
	private String proxyPort;
	private String proxyUser;
	private String proxyPwd;
	/**
	 * Set true once the server answers the identity request with a basic realm challenge and never
	 * reset, so later relogins skip the form post.
	 */
	private Boolean usingBasicAuth = false;
	private String kerberosConfigPath = null;
	private String keystoreAlias = null;
	private String certificatePath = null;
	private String certificatePassword = null;
	
	/**
	 * Built on first use by getHttpClient and set back to null by logout, which makes the next
	 * request build a fresh client.
	 */
	private volatile CloseableHttpClient _httpClient;
	/**
	 * Created once and kept across logout, so credentials stored for the server or the proxy keep
	 * applying to rebuilt clients.
	 */
	private volatile CredentialsProvider _credsProvider;
	/**
	 * Read only when the client is built; logout clears it, so a client rebuilt after logout has
	 * no proxy until setProxySettings runs again.
	 */
	private volatile HttpHost _proxy;
	/**
	 * True only after login got status 200 or 302; logout sends its request only when this is set.
	 */
	private Boolean connected = false;
	public enum AuthenticationType {
        USERIDPASSWD,
        KERBEROSSPNEGO,
        SMARTCARD,
        SSLCERT
    };
	private volatile AuthenticationType _authenticationType = AuthenticationType.USERIDPASSWD;
    private static final String KERBEROS = "KERBEROS";
    private static final String SMARTCARD = "SMARTCARD";
    private static final String SSLCERT = "SSLCERT";
	private static final String AUTH_HEADER_VAL_REQ = "authrequired"; //$NON-NLS-1$
	private static final String AUTH_HEADER_VAL_FAIL = "authfailed"; //$NON-NLS-1$
    /**
     * Leading space lets the marker be appended directly to an existing User-Agent value.
     */
    private static final String SPNEGO_ENABLED = " spnego-enabled";
    private static final String JAZZ_NATIVE_CLIENT = "Jazz Native Client"+SPNEGO_ENABLED;
    private static final String WWW_AUTHENTICATE_HEADER = "WWW-Authenticate"; 
    
    // To identify current JRE vendor.
	private static final String JAVA_VENDOR = System.getProperty("java.vendor").toLowerCase(Locale.ENGLISH);
	private static final String SUN_JRE = "sun";
	private static final String ORACLE_JRE = "oracle";
	private static final String IBM_JRE = "ibm";
	
	private static final String SUBJECT_CREDS_ONLY_PROP = "javax.security.auth.useSubjectCredsOnly"; //$NON-NLS-1$
	private static final String JAAS_LOGIN_MODULE_PROP = "java.security.auth.login.config"; //$NON-NLS-1$
	private static final String KERBEROS_CONFIG_PROP = "java.security.krb5.conf"; // krb5.conf $NON-NLS-1$

	/**
	 * Static and shared by all instances; executeJREVersionSpecificActions fills it and
	 * getLoginFilePath writes it out, so it must be set before the file is written.
	 */
	private static String SPNEGO_CONFIG_FILE_CONTENT = null; // login.conf $NON-NLS-1$
	
	private static final String LS = System.getProperty("line.separator"); //$NON-NLS-1$
	/**
	 * JAAS configuration with login, initiate and accept entries, each using Krb5LoginModule with
	 * the ticket cache, TGT renewal and no prompting.
	 */
	private static final String SPNEGO_CONFIG_FILE_SUN = "com.sun.security.jgss.login {"+LS+"\tcom.sun.security.auth.module.Krb5LoginModule required renewTGT=true useTicketCache=true doNotPrompt=true;"+LS+"};"+LS+LS+"com.sun.security.jgss.initiate {"+LS+"\tcom.sun.security.auth.module.Krb5LoginModule required renewTGT=true useTicketCache=true doNotPrompt=true;"+LS+"};"+LS+LS+"com.sun.security.jgss.accept {"+LS+"\tcom.sun.security.auth.module.Krb5LoginModule required renewTGT=true useTicketCache=true doNotPrompt=true;"+LS+"};"; //$NON-NLS-1$;
	/**
	 * Same three entries for the other vendor's Kerberos login module, reading the default
	 * credential cache.
	 */
	private static final String SPNEGO_CONFIG_FILE_IBM = "com.ibm.security.jgss.login {"+LS+"\tcom.ibm.security.auth.module.Krb5LoginModule required renewable=true useDefaultCcache=true;"+LS+"};"+LS+LS+"com.ibm.security.jgss.initiate {"+LS+"\tcom.ibm.security.auth.module.Krb5LoginModule required renewable=true useDefaultCcache=true;"+LS+"};"+LS+LS+"com.ibm.security.jgss.accept {"+LS+"\tcom.ibm.security.auth.module.Krb5LoginModule required renewable=true useDefaultCcache=true;"+LS+"};"; //$NON-NLS-1$

	/**
	 * Always selects userid/password and changes no system properties.
	 */
	protected JFSHttpsClient(String protocol, String host, int port, String path) throws MalformedURLException, GeneralSecurityException {
		this.protocol = protocol;
		this.host = host;
		this.port = port;
		serverURL = new URL(this.protocol, this.host, this.port, "/");
		this.path = path;
		kerberosConfigPath = null;
        
        _authenticationType = AuthenticationType.USERIDPASSWD;
        Logger.Log.info("Using userid/password to authenticate.");
	}
	
	/**
	 * authType is compared case-insensitively with "KERBEROS"; any other value, including null,
	 * selects userid/password, and only the Kerberos branch touches system properties.
	 */
	protected JFSHttpsClient(String protocol, String host, int port, String path, String authType, String kerberosConfigPath) throws MalformedURLException, GeneralSecurityException, RQMProtocolException {
		this.protocol = protocol;
		this.host = host;
		this.port = port;
		serverURL = new URL(this.protocol, this.host, this.port, "/");
		this.path = path;
		this.kerberosConfigPath = kerberosConfigPath;
       
        // Check for kerberos
        if(authType != null && authType.toUpperCase().equals(KERBEROS)) {
            _authenticationType = AuthenticationType.KERBEROSSPNEGO;
            Logger.Log.info("Using kerberos to authenticate.");
            initializeKerberos();
        } else {
            _authenticationType = AuthenticationType.USERIDPASSWD;
            Logger.Log.info("Using userid/password to authenticate.");
        }
	}
	
	/**
	 * SMARTCARD also installs a security provider, while SSLCERT only records the type; the
	 * certificate path and password are read later, when getConnectionManager asks getKeyManagers
	 * for key managers.
	 */
	protected JFSHttpsClient(String protocol, String host, int port, String path, String authType, String kerberosConfigPath, String keystoreAlias, String certificatePath, String certificatePassword) throws MalformedURLException, GeneralSecurityException, RQMProtocolException {
		this.protocol = protocol;
		this.host = host;
		this.port = port;
		serverURL = new URL(this.protocol, this.host, this.port, "/");
		this.path = path;
		this.kerberosConfigPath = kerberosConfigPath;
		this.keystoreAlias = keystoreAlias;
		this.certificatePath = certificatePath;
		this.certificatePassword = certificatePassword;

       
        // Check for kerberos
        if(authType != null && authType.toUpperCase().equals(KERBEROS)) { 
            _authenticationType = AuthenticationType.KERBEROSSPNEGO; 
            Logger.Log.info("Using kerberos to authenticate."); 
            initializeKerberos(); 
        } else if (authType != null && authType.toUpperCase().equals(SMARTCARD)) {
        	_authenticationType = AuthenticationType.SMARTCARD;
        	Logger.Log.info("Using smart card to authenticate.");
        	initializeSmartCard();
        } else if (authType != null && authType.toUpperCase().equals(SSLCERT)) {
        	_authenticationType = AuthenticationType.SSLCERT;
        	Logger.Log.info("Using ssl certificate to authenticate.");
        } else {
            _authenticationType = AuthenticationType.USERIDPASSWD; 
            Logger.Log.info("Using userid/password to authenticate."); 
        }
	}
	
	/**
	 * Order matters: the configuration content must be chosen before getLoginFilePath writes it,
	 * and the properties need the path that call returns.
	 */
	private void initializeKerberos() throws RQMProtocolException {
		executeJREVersionSpecificActions();
		String loginConfigPath = getLoginFilePath();
		setKerberosProperties(loginConfigPath, kerberosConfigPath);
	}
	
	/**
	 * Sets process-wide properties, so they affect every instance and any other JAAS or Kerberos
	 * code in the same JVM; the krb5 path is left untouched when none was given, and
	 * useSubjectCredsOnly=false lets GSS obtain credentials without a JAAS Subject.
	 */
	private void setKerberosProperties(String loginConfigPath, String kerberosConfigPath) {
		System.setProperty(JAAS_LOGIN_MODULE_PROP, loginConfigPath); // add relative /absolute path for krb configuration
		if (kerberosConfigPath != null) {
			System.setProperty(KERBEROS_CONFIG_PROP, kerberosConfigPath);
		}
        System.setProperty(SUBJECT_CREDS_ONLY_PROP, "false");
	}
	
	/**
	 * Chooses the JAAS content by vendor substring; any other vendor throws with status 500, which
	 * makes the Kerberos constructor fail.
	 */
	private void executeJREVersionSpecificActions() throws RQMProtocolException {
		if (JAVA_VENDOR.contains(SUN_JRE) || JAVA_VENDOR.contains(ORACLE_JRE)) {
			SPNEGO_CONFIG_FILE_CONTENT = SPNEGO_CONFIG_FILE_SUN;
		} else if (JAVA_VENDOR.contains(IBM_JRE)) {
			SPNEGO_CONFIG_FILE_CONTENT = SPNEGO_CONFIG_FILE_IBM;
		} else {
			throw new RQMProtocolException("Kerberos is supported on IBM or Oracle JRE.", HttpStatus.SC_INTERNAL_SERVER_ERROR, null);
		}
	}
	
	/**
	 * Returns the JAAS configuration path: an existing file named by the property is returned
	 * unchanged; a named file that does not exist is created and filled; with no property a
	 * temporary file is created, filled and scheduled for deletion at JVM exit.
	 */
	private String getLoginFilePath() throws RQMProtocolException {
		String loginConfigPath = System.getProperty(JAAS_LOGIN_MODULE_PROP);
		// Write the JAAS login configuration file unless it already exists
		FileOutputStream loginConfigStream = null;
		try {
			
			File loginConfig;
			
			if (loginConfigPath != null) {
				loginConfig = new File(loginConfigPath);
				// createNewFile returns false when the file already exists, in which case its
				// content is left as the user wrote it.
				if (!loginConfig.createNewFile()) {
					// Already file exist
					return loginConfigPath;
				}
			} else {
				loginConfig = File.createTempFile("login", ".conf"); //$NON-NLS-1$$NON-NLS-2$
				loginConfig.deleteOnExit();
			}
			
			loginConfigPath = loginConfig.getAbsolutePath();
			loginConfigStream = new FileOutputStream(loginConfig);
			// An IOException here or on creation is logged and turned into a status-500 exception;
			// the finally block still closes the stream.
			loginConfigStream.write(SPNEGO_CONFIG_FILE_CONTENT.getBytes("UTF-8")); //$NON-NLS-1$
			
		} catch (IOException e) {
			Logger.Log.error("Unable to create 'login.conf' file for kerberos."); //$NON-NLS-1$
			throw new RQMProtocolException("Unable to create 'login.conf' file for kerberos.", HttpStatus.SC_INTERNAL_SERVER_ERROR, null); //$NON-NLS-1$
		}finally {
			if (loginConfigStream != null) {
				try {
					loginConfigStream.close();
				} catch (IOException e) {
					Logger.Log.error(new StringBuilder("Unable to close 'login.conf' file for kerberos.").append(e.getMessage()).toString()); //$NON-NLS-1$
					throw new RQMProtocolException("Unable to close 'login.conf' file for kerberos.", HttpStatus.SC_INTERNAL_SERVER_ERROR, null); //$NON-NLS-1$
				}
			}
		}
		return loginConfigPath;
	}

	
	/**
     * Initialize security provider.
     */
	private void initializeSmartCard(){
		// Appends the provider at the lowest priority; if a provider with the same name is already
		// installed, addProvider leaves the list unchanged.
		Security.addProvider(new KeyStoreKeyManagerProvider());
		
	}
	
	/**
     * Creates a connection manager configured for use with the TrustingSSLSocketFactory.
     *
     * @return connection manager
     * @throws GeneralSecurityException 
     * @throws IOException 
     */
    private PoolingHttpClientConnectionManager getConnectionManager() throws GeneralSecurityException, IOException {
    	
    	// Key managers must be handed to the factory before its instance is registered for https;
    	// getKeyManagers yields null for userid/password and Kerberos.
    	TrustingSSLSocketFactory.setKeyManager(getKeyManagers());
        Registry<ConnectionSocketFactory> registry =
                RegistryBuilder.<ConnectionSocketFactory>create()
                        .register("http", new PlainConnectionSocketFactory())
                        .register("https", TrustingSSLSocketFactory.getInstance()) //$NON-NLS-1$
                         .build();
        PoolingHttpClientConnectionManager cm = new PoolingHttpClientConnectionManager(registry);
        // SO_LINGER of -1 leaves lingering off, and TCP_NODELAY disables Nagle batching for the
        // small request/response exchanges.
        cm.setDefaultSocketConfig(SocketConfig.custom().setSoLinger(-1).setTcpNoDelay(true).build());
        cm.setDefaultConnectionConfig(ConnectionConfig.custom().setBufferSize(8192).build());
        // The per-route and total limits are the same value, because all traffic goes to one
        // server; MAX_ADAPTER_CONNECTIONS=25 allows 25 concurrent connections. A non-numeric value
        // makes parseInt throw, which buildHttpClient logs, and the client is then built without
        // this manager.
        int maxConnections = 10;
        String MAX_ADAPTER_CONNECTIONS = System.getenv("MAX_ADAPTER_CONNECTIONS"); //$NON-NLS-1$
        if (MAX_ADAPTER_CONNECTIONS != null){
        	maxConnections = Integer.parseInt(MAX_ADAPTER_CONNECTIONS);
        }
        Logger.Log.debug("JFSHttpsClient: Max connections set to - "+maxConnections); //$NON-NLS-1$
        cm.setDefaultMaxPerRoute(maxConnections);
        cm.setMaxTotal(maxConnections);
        
        return cm;
    }

    /**
     * Double-checked locking: because the field is volatile, threads that see it non-null see a
     * fully built client, and only the first caller under the lock builds one.
     */
    private CloseableHttpClient getHttpClient() {
        // Do (cheaty) double-checked locking because we know _httpClient is
        // volatile.
        CloseableHttpClient result = _httpClient;
        if (result == null) {
            synchronized (this) {
                result = _httpClient;
                if (result == null) {
                    _httpClient = result = buildHttpClient();
                }
            }
        }

        return result;
    }

    private CloseableHttpClient buildHttpClient() {
        HttpClientBuilder builder = HttpClients.custom();
        try {
			builder.setConnectionManager(getConnectionManager());
		} catch (Exception e) {
			Logger.Log.error(new StringBuilder("Exception while creating connection manager: ").append(e).toString());
		}
        
        
        // SMARTCARD and SSLCERT keep the builder's default scheme registry, since their client
        // certificate travels through the socket factory's key managers.
        switch (_authenticationType) {
            case USERIDPASSWD: {
                RegistryBuilder<AuthSchemeProvider> basicAuthSchemeRegistryBuilder = RegistryBuilder
                        .<AuthSchemeProvider> create();
                basicAuthSchemeRegistryBuilder.register(AuthSchemes.BASIC, new BasicSchemeFactory(Charset.forName("UTF-8"))); //$NON-NLS-1$
                // Whatever name the environment gives is registered to the RFC 6265 provider and
                // then selected by that same name in the request config, so every policy name maps
                // to the same cookie handling.
                String cookiePolicy = System.getenv("RQM_CLIENT_COOKIE_POLICY"); //$NON-NLS-1$
                if(cookiePolicy == null)
                {
                	//default is used standard cookie policy, could be changed to default based on user need.
                	cookiePolicy = CookieSpecs.STANDARD;
                }
                RFC6265CookieSpecProvider cookieSpecProvider = new RFC6265CookieSpecProvider();
                Registry<CookieSpecProvider> r = RegistryBuilder.<CookieSpecProvider>create()
                		.register(cookiePolicy, cookieSpecProvider)
                		.build();
                RequestConfig requestConfig = RequestConfig.custom()
                        .setCookieSpec(cookiePolicy)
                        .build();
                builder.setDefaultRequestConfig(requestConfig);
                builder.setDefaultCookieSpecRegistry(r);
                Lookup<AuthSchemeProvider> basicAuthSchemeRegistry = basicAuthSchemeRegistryBuilder.build();
                builder.setDefaultAuthSchemeRegistry(basicAuthSchemeRegistry);
                break;
            }
            case KERBEROSSPNEGO: {
                RegistryBuilder<AuthSchemeProvider> spnegoAuthSchemeRegistryBuilder = RegistryBuilder
                        .<AuthSchemeProvider> create();
				// Only SPNEGO is registered, so Kerberos clients answer Negotiate challenges only;
				// the null argument leaves the service principal name unset.
				spnegoAuthSchemeRegistryBuilder.register(AuthSchemes.SPNEGO, new WindowsNegotiateSchemeFactory(null));
                Lookup<AuthSchemeProvider> spnegoAuthSchemeRegistry = spnegoAuthSchemeRegistryBuilder.build();
                builder.setDefaultAuthSchemeRegistry(spnegoAuthSchemeRegistry);
                break;
            }
            default: {
            	break;
            }
        }

        // Route requests through the configured proxy, if any.
        if (_proxy != null) {
        	Logger.Log.debug("Using proxy server to route the request.");
        	DefaultProxyRoutePlanner routePlanner = new DefaultProxyRoutePlanner(_proxy);
        	builder.setRoutePlanner(routePlanner);
        }

        // Same provider instance that basicLogin and setProxyCredentials fill, so credentials
        // added after the client is built still apply.
        builder.setDefaultCredentialsProvider(getCredsProvider());
        // Requests without their own User-Agent header get this default, which already carries the
        // SPNEGO marker.
        builder.setUserAgent(JAZZ_NATIVE_CLIENT);

        return builder.build();
    }

    /**
     * Provider type follows _authenticationType, which is fixed at construction: Kerberos wraps
     * the system default provider for Windows credentials, and every other type gets a plain
     * in-memory provider.
     */
    private CredentialsProvider getCredsProvider() {
        // Do (cheaty) double-checked locking because we know _credsProvider is
        // volatile.
        CredentialsProvider result = _credsProvider;
        if (result == null) {
            synchronized (this) {
                result = _credsProvider;
                if (result == null) {
                    switch (_authenticationType) {
                        case KERBEROSSPNEGO: {
                            _credsProvider = result = new WindowsCredentialsProvider(
                                    new SystemDefaultCredentialsProvider());
                            break;
                        }
                        default: {
                            _credsProvider = result = new BasicCredentialsProvider();
                        }
                    }
                }
            }
        }

        return result;
    }
	
	/**
	 * Performs username/password authentication to establish user's identity and to get auth cookies. First it makes GET request to get initial cookies and then performs login.
	 * 
	 * @return Http Response status code
	 * @throws IOException
	 */
	public int relogin() throws IOException
    {
    	return login(username, password);
    }
    
    public int relogin(String authUrl) throws IOException{
    	return login(username, password, authUrl);
    }
    
    public int login(String user, String password) throws IOException
    {
    	// A null authUrl makes basicLogin use the URI from the server's header, or
    	// j_security_check if there is none.
    	return login(user, password, null);
    }
	/**
	 * Performs username/password authentication to establish user's identity and to get auth cookies. First it makes GET request to get initial cookies and then performs login.
	 * 
	 * @return Http Response status code
	 * @throws IOException
	 */
	public int login(String user, String password, String authUrl) throws IOException {
		
		this.username = user;
		this.password = password;
		
		int returnCode = -1;
		
		// Every type other than userid/password, including Kerberos and SSLCERT, goes to
		// smartCardLogin, which only probes the initialization data and does not use the stored
		// credentials.
		switch (_authenticationType){
			case USERIDPASSWD:	returnCode = basicLogin(authUrl);
				break;
			default: returnCode = smartCardLogin();
				break;
		}
		
		// A 302 also counts as connected, so a final redirect still marks the session as logged
		// in.
		connected = ((returnCode == HttpStatus.SC_OK || returnCode == HttpStatus.SC_MOVED_TEMPORARILY));
		
		return returnCode;
	}
	
	/**
	 * Logout messages are sent to the host as REST requests, to clear the session of the user.
	 */
	public void logout() {
		
		HttpGet get = new HttpGet(serverURL.toString() + path + "/service/com.ibm.team.repository.service.internal.ILogoutRestService");
		
		try {
			// When not connected no request is sent, but the finally block still tears down the
			// client.
			if (connected) {
				// send the logout message.
					HttpResponse response = executeMethod(get); 
					int responseCode = response.getStatusLine().getStatusCode();
					
					if (responseCode == HttpStatus.SC_OK) {
						Logger.Log.info("Succesfully logged out of the server");
					} else {
						HttpEntity entity = response.getEntity();
						String message = EntityUtils.toString(entity, "UTF-8");
						Logger.Log.error("Logout error (response code) - " + responseCode + "\n" + "Response Body: " + message);
					}
			}
		} catch (Exception e) {
			Logger.Log.error("Exception while logging out of the server.", e);
		} finally {
			// Resets state and closes the client; the next executeMethod builds a new client, with
			// no proxy route because _proxy is cleared here.
			connected = false;
			get.releaseConnection();

			// Release the socket factory and the HTTP client.
			try{
				TrustingSSLSocketFactory.close();
				if (_httpClient != null) {
					_httpClient.close();
					_httpClient = null;
					_proxy = null;
				}
			} catch (Exception f) {
				//Just a shameless attempt at cleanup. Let garbage collector do the work!
			}
		}
	}
	
	/**
	 * Sends one GET to the initialization data service; the auth message header overrides the
	 * status, so a 200 carrying "authrequired" or "authfailed" is returned as 401.
	 */
	private int smartCardLogin() 
		throws IOException {

		int responseCode = -1;
		
		HttpGet get = new HttpGet(serverURL.toString() + path + "/service/com.ibm.team.repository.service.internal.webuiInitializer.IWebUIInitializerRestService/initializationData");
		  try {
			  HttpResponse response = executeMethod(get);
			  responseCode = response.getStatusLine().getStatusCode();
			  
				Header authHeader = response.getFirstHeader("X-com-ibm-team-repository-web-auth-msg");
				
				if (authHeader != null && (AUTH_HEADER_VAL_REQ.equals(authHeader.getValue()) || AUTH_HEADER_VAL_FAIL.equals(authHeader.getValue()))) {
					// authenticationrequired, or login to 3rdparty returned authfailed.
					responseCode = HttpStatus.SC_UNAUTHORIZED;
					Logger.Log.error(new StringBuilder("Unable to login to the server using - ").append(_authenticationType.toString()).toString());
				}
		  } finally {
		    get.releaseConnection();
		  }
		
		return responseCode;
	}
	
	private int basicLogin(String jazzAuthUrl)
			throws IOException {	
		
		// Step one fetches initial cookies; the server's auth URI header, when present, replaces
		// the caller's authUrl for the later form post.
		HttpGet get = new HttpGet(serverURL.toString() + path + "/auth/authrequired");
		int responseCode;
		Header location;
		
		try {
			HttpResponse response = executeMethod(get);
			responseCode = response.getStatusLine().getStatusCode();
			location = response.getFirstHeader("Location");
			Header jazz_auth_uri = response.getFirstHeader("X-com-ibm-team-repository-web-auth-uri");
			if(jazz_auth_uri != null){
				jazzAuthUrl = jazz_auth_uri.getValue();
			}
		} finally {
			get.releaseConnection();
		}
		
		// A 302 chain from step one is walked so that its cookies are collected before the
		// identity request.
		followRedirects(location, responseCode);
		
		// obtain authentication information
		HttpGet get2 = new HttpGet(serverURL.toString() + path + "/authenticated/identity");
		try {
			HttpResponse response2 = executeMethod(get2);
			responseCode = response2.getStatusLine().getStatusCode();
			if (responseCode == HttpStatus.SC_UNAUTHORIZED) {
				Header wwwAuthHeader = response2.getFirstHeader(WWW_AUTHENTICATE_HEADER); //$NON-NLS-1$
				if (wwwAuthHeader != null && wwwAuthHeader.getValue().toLowerCase(Locale.ENGLISH).indexOf("basic realm") == 0) //$NON-NLS-1$
				{
					usingBasicAuth = true;
					// The scope covers only host and port, with any realm and scheme, so the
					// credentials are offered to any basic challenge from this server.
					getCredsProvider().setCredentials(new AuthScope(host, port), new UsernamePasswordCredentials(username, password));
					get2.releaseConnection();
					//try again
					get2 = new HttpGet(serverURL.toString() + path + "/authenticated/identity");
					response2 = executeMethod(get2);
					responseCode = response2.getStatusLine().getStatusCode();
					if (responseCode != HttpStatus.SC_OK && (responseCode != HttpStatus.SC_MOVED_TEMPORARILY)) {
						String body = "";
						try {
							HttpEntity entity = response2.getEntity();
							body = EntityUtils.toString(entity);
							get2.releaseConnection();
						} catch (Exception e){}
						Logger.Log.error("login error (response code) - " + responseCode + "\n" + "Response Body: " + body);
					}

				}
			}
			location = response2.getFirstHeader("Location");
		} finally {
			get2.releaseConnection();
		}
		
		followRedirects(location, responseCode);
		
		// Form login runs only when basic auth was not detected; it posts to the discovered or
		// given auth URL if that is non-blank, otherwise to j_security_check.
		if (!usingBasicAuth) {
			HttpPost post = null;
			if(jazzAuthUrl != null && jazzAuthUrl.trim().length() != 0){
				post = new HttpPost(jazzAuthUrl);
			}else{
				post = new HttpPost(serverURL.toString() + path + "/j_security_check");
			}
			
			ArrayList<BasicNameValuePair> postParameters = new ArrayList<BasicNameValuePair>(2);
			postParameters.add(new BasicNameValuePair("j_username", username));
			postParameters.add(new BasicNameValuePair("j_password", password));
			post.setEntity(new UrlEncodedFormEntity(postParameters, "UTF-8"));
			post.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
			try {
				HttpResponse postResponse = executeMethod(post);

				responseCode = postResponse.getStatusLine().getStatusCode();

				Header authHeader = postResponse.getFirstHeader("X-com-ibm-team-repository-web-auth-msg");

				// An "authfailed" header returns 401 at once, whatever the status; the finally
				// block still releases the post.
				if (authHeader != null && AUTH_HEADER_VAL_FAIL.equals(authHeader.getValue())) { 
					// authfailed, we only need to worry about this if it is returned for a direct login
					// attempt (i.e. j_security_check).
					return HttpStatus.SC_UNAUTHORIZED;
				}

				location = postResponse.getFirstHeader("Location");
				// A Location containing "authfailed", such as a 302 to .../auth/authfailed, also
				// returns 401 at once.
				if (location != null && (location.getValue().indexOf("authfailed") >= 0)) { //$NON-NLS-1$
					// authfailed, authentication failed, username and password is invalid
					return HttpStatus.SC_UNAUTHORIZED;
				}

				// Any other status is only logged; the flow goes on to step four, whose status
				// becomes the result.
				if (responseCode != HttpStatus.SC_OK && (responseCode != HttpStatus.SC_MOVED_TEMPORARILY)) {
					String body = "";
					try {
						HttpEntity entity = postResponse.getEntity();
						body = EntityUtils.toString(entity);
						post.releaseConnection();
					} catch (Exception e) {}
					Logger.Log.error("login error (response code) - " + responseCode + "\n" + "Response Body: " + body);
				} else {
					location = postResponse.getFirstHeader("Location");
					post.releaseConnection();
					followRedirects(location, responseCode);
				}
			} finally {
				post.releaseConnection();
			}
		}
		
		// Step four: its own status is returned, because followRedirects updates only its local
		// copy; a 302 here makes login report 302 and set connected.
		HttpGet get3 = new HttpGet(
			serverURL.toString() + path + "/service/com.ibm.team.repository.service.internal.webuiInitializer"
					+ ".IWebUIInitializerRestService/initializationData"); //$NON-NLS-1$
		try {
			HttpResponse response3 = executeMethod(get3);
			responseCode = response3.getStatusLine().getStatusCode();
			location = response3.getFirstHeader("Location"); //$NON-NLS-1$
		} finally {
			get3.releaseConnection();
		}
		followRedirects(location, responseCode);
		
		return responseCode;
	}
	
	/**
	 * Walks a redirect chain with GET until a response is not 302 or lacks a Location header;
	 * responses are read only for their status and next Location.
	 */
	private void followRedirects(Header location, int responseCode) throws IOException {
		while (location != null && (responseCode == HttpStatus.SC_MOVED_TEMPORARILY)) { // 302 (found)
			String locationUri = location.getValue();

			if (!URI.create(locationUri).isAbsolute()) {
				// In theory the location header should always be an absolute URI but just in case it is not, let's be cautious
				locationUri = locationUri.trim();
				if (locationUri.startsWith("/")) { //$NON-NLS-1$
					locationUri = locationUri.substring(1);
				}
				// Matching the whole path or path plus "/" keeps a location such as "qmx/a" from
				// losing its first two letters.
				if (locationUri.equals(path) || locationUri.startsWith(path + "/")) {
					locationUri = locationUri.substring(path.length());
				}
				if (!locationUri.startsWith("/")) { //$NON-NLS-1$
					locationUri = "/" + locationUri; //$NON-NLS-1$
				}
				locationUri = serverURL.toString() + path + locationUri;
			}

			HttpGet get3 = new HttpGet(locationUri);
			try {
				HttpResponse response = executeMethod(get3);
				responseCode = response.getStatusLine().getStatusCode();
				if (responseCode != HttpStatus.SC_OK) {
					Logger.Log.debug("after login, attempt to access init data returned: " + responseCode + " for location: " + locationUri);
				}
				location = response.getFirstHeader("Location"); //$NON-NLS-1$
			} finally {
				get3.releaseConnection();
			}
			
		}
	}
	
	/**
	 * Sends the given Http request to the server.
	 * 
	 */
	public HttpResponse executeMethod(HttpRequestBase method) throws IOException {
		
		// append " spnego-enabled" to an existing User-Agent header
		Header userAgent = method.getFirstHeader("User-Agent");
		if(userAgent != null){
			String newUserAgent = userAgent.getValue() + SPNEGO_ENABLED;
			method.setHeader("User-Agent", newUserAgent);
		}
		
		return getHttpClient().execute(method);
		
	}
	
	/**
	 * Must run before the first request, or after logout, to change routing; proxyPort has to be a
	 * decimal number, or parsing throws NumberFormatException.
	 */
	public void setProxySettings(String proxy, String proxyPort, String proxyUser, String proxyPwd ) {
		this.proxy = proxy;
		this.proxyPort = proxyPort;
		this.proxyUser = proxyUser;
		this.proxyPwd = proxyPwd;
		setProxyCredentials();
	}
	
	private void setProxyCredentials(){
		if ((proxy != null) && (proxyPort != null)) {
			_proxy = new HttpHost(proxy, new Integer(proxyPort));
			if ((proxyUser != null) && (proxyPwd != null)) {
				// Proxy credentials are stored only when both user and password are given, scoped
				// to the proxy host and port.
				getCredsProvider().setCredentials(new AuthScope(_proxy), new UsernamePasswordCredentials(proxyUser, proxyPwd));
			}
		}
	}
	 
	/**
	 * Only SMARTCARD and SSLCERT supply key managers; every other type returns null to the socket
	 * factory.
	 */
	private KeyManager[] getKeyManagers() throws NoSuchAlgorithmException, KeyStoreException, UnrecoverableKeyException {
		switch(_authenticationType){
			case SMARTCARD:
				return new SmartCardLoginInfo(keystoreAlias).getKeyManagers();
			case SSLCERT:
				return new SSLCertificateLoginInfo(certificatePath, certificatePassword).getKeyManagers();
			default: return null;
		}
	}
}
