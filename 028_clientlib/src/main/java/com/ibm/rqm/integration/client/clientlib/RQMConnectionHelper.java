/*
 * Wraps a single shared, statically held authenticated HTTP client so callers can log in once to a
 * server and then issue GET, POST, PUT, DELETE and multipart file uploads against its resources.
 * login builds or reuses the JFSHttpsClient and records every setting it was created with, and
 * later logins compare against those settings to decide between a relogin and a fresh client. Each
 * request method sends through retryableMethodExecution, then checkForRelogin; if the server asked
 * for re-authentication, it rebuilds the request once and sends it again. Results come back as a
 * Map of response headers plus the status code and body under the RQM_RESPONSE_* keys. login has
 * to run before any request method, because the request path dereferences the static client.
 */
package com.ibm.rqm.integration.client.clientlib;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;

public class RQMConnectionHelper {

	/**
	 * Total number of attempts per request, counting the first one; with 2, a failing non-GET
	 * request is sent at most twice.
	 */
	private final static int MAX_RETRIES = 2;
	/**
	 * Pause in milliseconds passed to Thread.sleep between two attempts in
	 * retryableMethodExecution.
	 */
	private final static int RETRY_DELAY = 3000;

	/**
	 * checkForRelogin reads this response header; the value AUTHENTICATION_HEADER_VAL means the
	 * session expired, and the URI header below, if present, is handed to the client's relogin.
	 */
	private static final String AUTHENTICATION_HEADER_NAME = "X-com-ibm-team-repository-web-auth-msg";
	private static final String AUTHENTICATION_HEADER_VAL = "authrequired";
	private static final String AUTHENTICATION_HEADER_URI_NAME = "X-com-ibm-team-repository-web-auth-uri";
	/**
	 * The RQM_RESPONSE_* names are extra keys that the request methods put into their result maps
	 * next to the response headers, so they must not clash with real header names.
	 */
	public static final String RQM_RESPONSE_CONTENT = "rqm_responseContent";
	public static final String RQM_RESPONSE_MESSAGE = "rqm_responseMessage";
	public static final String RQM_RESPONSE_CODE = "rqm_responseCode";
	public static final String RQM_RESPONSE_HEADER = "rqm_responseHeader";
	public static final String WWW_AUTHENTICATE_HEADER = "WWW-Authenticate";
	public static final String RQM_AUTH_RESPONSE = AUTHENTICATION_HEADER_NAME;
	public static final String HTTP_HEADER_USER_AGENT_NAME = "User-Agent";
	public static final String HTTP_HEADER_USER_AGENT_VALUE = "RQMConnectionHelper/v0.1";

	/**
	 * Only isFollowRedirect reads this flag in the code shown; setFollowRedirect and clearCookie
	 * write it.
	 */
	private static boolean bFollowRedirect = false;
	/**
	 * The one client every request method uses; login replaces or reuses it. The fields below
	 * record the exact settings it was created with, for reloginWithCurrentSession to compare.
	 */
	private static JFSHttpsClient httpClient = null;
	private static String httpClientUrl = null;
	private static String httpClientUser = null;
	private static String httpClientPassword = null;
	private static String httpClientAuthType = null;
	private static String httpClientKerbConfigPath = null;
	private static String httpClientKeystoreAlias = null;
	private static String httpClientCertPath = null;
	private static String httpClientCertPassword = null;
	private static String httpClientProxy = null;
	private static String httpClientProxyPort = null;
	private static String httpClientProxyUser = null;
	private static String httpClientProxyPassword = null;
	/**
	 * reloginWithCurrentSession compares these auth type names without regard to case, so
	 * "kerberos" and "KERBEROS" choose the same branch.
	 */
	private static final String KERBEROS = "KERBEROS";
	private static final String SMARTCARD = "SMARTCARD";
	private static final String SSLCERT = "SSLCERT";

	public static boolean isFollowRedirect() {
		return bFollowRedirect;
	}

	public static void setFollowRedirect(boolean followRedirect) {
		bFollowRedirect = followRedirect;
	}

	/**
	 * Only resets the follow-redirect flag to false and touches no client or session state.
	 */
	public static void clearCookie() {
		bFollowRedirect = false;
	}

	@Deprecated
	public static void setRQMDefaultCookieHandler() {
		return;
	}

	public static SSLContext getTrustingSSLContext() {

		// Builds the context from the platform's default X509 trust manager, as found by
		// getDefaultTrustManager.
		return SSLContextUtil.createSSLContext(getDefaultTrustManager());

	}

	private static X509TrustManager getDefaultTrustManager() {
		try {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// In JSSE, passing a null KeyStore makes the factory load the JVM's default trust
			// store.
			tmf.init((KeyStore) null);
			// Returns the first X509TrustManager the factory offers. If there is none, control
			// falls through to the IllegalStateException below, and security failures during setup
			// are wrapped the same way.
			for (TrustManager tm : tmf.getTrustManagers()) {
				if (tm instanceof X509TrustManager) {
					return (X509TrustManager) tm;
				}
			}
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
		throw new IllegalStateException("No X509TrustManager available");
	}

	public static void login(URL server, String sUser, String sPassword) throws ProtocolException, IOException, URISyntaxException {

		// Plain user and password login with no auth type, certificate or proxy; each of these
		// reaches the full overload with nulls.
		login(server, sUser, sPassword, null, null, null, null, null, null);

	}

	public static void login(URL server, String sUser, String sPassword, String proxy, String proxyPort, String proxyUser, String proxyPwd)
			throws ProtocolException, IOException, URISyntaxException {

		login(server, sUser, sPassword, null, null, proxy, proxyPort, proxyUser, proxyPwd);

	}
	
	public static void login(URL server, String sUser, String sPassword, String authType, String kerbConfigPath, String proxy, String proxyPort, String proxyUser, String proxyPwd)
			throws ProtocolException, IOException, URISyntaxException {

		login(server, sUser, sPassword, authType, kerbConfigPath, null, null, null, proxy, proxyPort, proxyUser, proxyPwd);
		
	}

	public static void login(URL server, String sUser, String sPassword, String authType, String kerbConfigPath, String keystoreAlias, String certificatePath,
			String certificatePassword, String proxy, String proxyPort, String proxyUser, String proxyPwd) throws ProtocolException, IOException, URISyntaxException {
		
		String path = server.getPath();
		if( path.startsWith("/")) {
			path = path.substring( path.indexOf("/") + 1);
		}

		String serverurl = null;

		StringBuilder sb = new StringBuilder();

		sb.append(server.getProtocol());
		sb.append("://");
		sb.append(server.getHost());
		// URL.getPort returns -1 when the URL gives no explicit port, so the port is written only
		// if one was given.
		if (server.getPort() >= 0) {
			sb.append(new StringBuilder(":").append(String.valueOf(server.getPort())).toString());
		}
		sb.append(new StringBuilder("/").append(path).toString());

		serverurl = sb.toString();
		debug(new StringBuilder("login: ").append(serverurl).toString());
		// The session is reused only if a client exists, the normalized URL matches and
		// reloginWithCurrentSession finds identical credentials and proxy settings; any difference
		// takes the else branch and logs the old client out.
		if (httpClient != null && httpClientUrl.equals(serverurl) && reloginWithCurrentSession(sUser, sPassword, authType, kerbConfigPath, 
				keystoreAlias, certificatePath, certificatePassword, proxy, proxyPort, proxyUser, proxyPwd)) {
			// user already authenticated
			debug("User already authenticated, just keep going and let the relogin"
					+ " support handle timeouts");

			int retCode = httpClient.relogin();

			debug(new StringBuilder("relogin: ").append(retCode).toString());

			// Both 200 and 302 count as a successful relogin; any other code becomes an
			// RQMProtocolException that carries the code.
			if (retCode != HttpURLConnection.HTTP_OK && retCode != HttpURLConnection.HTTP_MOVED_TEMP) {
				debug(new StringBuilder("*** Error relogging in to server. Return Code: ").append(retCode).toString());
				throw new RQMProtocolException(new StringBuilder("Unable to relogin to server: ").append(retCode).append(": ").append(serverurl).toString(), retCode, null);
			}
		} else {
			if (httpClient != null) {
				debug("New credentials or server, clear current login");
				httpClient.logout();
				httpClient = null;
			}

			// create a new httpClient
			try {
				// If construction or proxy setup throws, the static client is set back to null and
				// the failure is rethrown as an IOException, so a later login starts from scratch.
				httpClient = new JFSHttpsClient(server.getProtocol(), server.getHost(), server.getPort(), path, 
						authType, kerbConfigPath, keystoreAlias, certificatePath, certificatePassword);
				httpClient.setProxySettings(proxy, proxyPort, proxyUser, proxyPwd);
				// The settings are stored before httpClient.login runs, so if that login fails,
				// the new client and these settings stay in place for the next call to compare
				// against.
				httpClientUrl = serverurl;
				httpClientUser = sUser;
				httpClientPassword = sPassword;
				httpClientAuthType = authType;
				httpClientKerbConfigPath = kerbConfigPath;
				httpClientKeystoreAlias = keystoreAlias;
				httpClientCertPath = certificatePath;
				httpClientCertPassword = certificatePassword;
				httpClientProxy = proxy;
				httpClientProxyPort = proxyPort;
				httpClientProxyUser = proxyUser;
				httpClientProxyPassword = proxyPwd;

				debug("httpClient created");
			} catch (Exception e) {
				debug(new StringBuilder("*** httpClient creation failure: ").append(e).toString());
				httpClient = null;
				throw new IOException(new StringBuilder("httpClient creation failure: ").append(e).toString(), e);
			}

			// Use standard JFS logging to server
			int retCode = httpClient.login(sUser, sPassword);

			debug(new StringBuilder("login: ").append(retCode).toString());

			// Same rule as for relogin: 200 or 302 is success, and anything else throws with the
			// status code attached.
			if (retCode != HttpURLConnection.HTTP_OK && retCode != HttpURLConnection.HTTP_MOVED_TEMP) {
				debug(new StringBuilder("*** Error logging in to server. Return Code: ").append(retCode).toString());
				throw new RQMProtocolException(new StringBuilder("Unable to log into server: ").append(retCode).append(": ").append(serverurl).toString(), retCode, null);
			}
		}

		debugEnd("login");

	}

	/**
	 * Returns true only if the new credentials match those recorded at the last client creation. A
	 * non-null authType that differs from the recorded one (compared case-sensitively) is rejected
	 * at once. KERBEROS compares the config path, SMARTCARD the keystore alias, and SSLCERT both
	 * certificate path and password. Any other case, including a null authType, compares user and
	 * password, and nulls there never match.
	 */
	private static boolean reloginWithCurrentSession(String sUser, String sPassword, String authType, String kerbConfigPath,
			String keystoreAlias, String certificatePath, String certificatePassword, String proxy, String proxyPort, String proxyUser, 
			String proxyPassword) {
		boolean reconnect = false;
		if (authType != null && !authType.equals(httpClientAuthType)) {
			reconnect = false;
		} else if (authType != null && authType.equalsIgnoreCase(KERBEROS)) {
			if (kerbConfigPath != null && kerbConfigPath.equals(httpClientKerbConfigPath)) {
				reconnect = true;
			}
		} else if (authType != null && authType.equalsIgnoreCase(SMARTCARD)) {
			if (keystoreAlias != null && keystoreAlias.equals(httpClientKeystoreAlias)) {
				reconnect = true;
			}
		}  else if (authType != null && authType.equalsIgnoreCase(SSLCERT)) {
			if (certificatePath != null && certificatePassword != null &&
					certificatePath.equals(httpClientCertPath) &&
					certificatePassword.equals(httpClientCertPassword)) {
				reconnect = true;
			}
		}else if (sUser != null && httpClientUser != null && httpClientUser.equals(sUser) && sPassword != null
				&& httpClientPassword != null && httpClientPassword.equals(sPassword)) {
			reconnect = true;
		}
		
		// Each proxy setting must also match exactly, and null matches only null: a recorded proxy
		// port "8080" against a new null port gives false.
		if (reconnect) {
			if (proxy != null && !proxy.equals(httpClientProxy)) {
				reconnect = false;
			} else if (proxy == null && httpClientProxy != null) {
				reconnect = false;
			} else if (proxyPort != null && !proxyPort.equals(httpClientProxyPort)) {
				reconnect = false;	
			} else if (proxyPort == null && httpClientProxyPort!= null) {
				reconnect = false;				
			} else if (proxyUser != null && !proxyUser.equals(httpClientProxyUser)) {
				reconnect = false;
			} else if (proxyUser == null && httpClientProxyUser != null) {
				reconnect = false;
			} else if (proxyPassword != null && !proxyPassword.equals(httpClientProxyPassword)) {
				reconnect = false;				
			} else if (proxyPassword == null && httpClientProxyPassword != null) {
				reconnect = false;				
			}
		}

		return reconnect;
	}

	public static String getMimeType(String fileUrl) throws IOException, MalformedURLException {
		debugStart("getMimeType", fileUrl);
		String type = null;

		// The suffix is everything after the last dot, lowercased with the English locale. For
		// "file:/tmp/Report.JPG" it is "jpg", which maps to image/jpeg. With no dot, lastDot is -1
		// and the whole string is used as the suffix.
		int lastDot = fileUrl.lastIndexOf('.');
		if (lastDot > 0 && lastDot < fileUrl.length() - 1) {
		}

		String suffix = fileUrl.substring(lastDot + 1).toLowerCase(Locale.ENGLISH);
		debug(new StringBuilder("check file suffix: ").append(suffix).toString());
		if ("jpg".equals(suffix)) {
			type = "image/jpeg"; //$NON-NLS-1$
		} else if ("html".equals(suffix) || "htm".equals(suffix)) {
			type = "text/html"; //$NON-NLS-1$ //$NON-NLS-2$
		} else if ("xml".equals(suffix)) {
			type = "text/xml"; //$NON-NLS-1$
		} else if ("gif".equals(suffix)) {
			type = "image/gif"; //$NON-NLS-1$
		} else if ("png".equals(suffix)) {
			type = "image/png"; //$NON-NLS-1$
		} else if ("zip".equals(suffix)) {
			type = "application/zip"; //$NON-NLS-1$
		} else if ("csv".equals(suffix)) {
			type = "text/csv"; //$NON-NLS-1$
		} else {
			// not so lucky, lets try to calculate
			type = URLConnection.guessContentTypeFromName(fileUrl);
		}

		// no type found yet, ask the URL connection
		if (type == null || type.equals("")) {

			System.out.println(new StringBuilder("+++ Calculating MIME type: ").append(fileUrl).toString());

			// Last resort: the string is opened as a URL and the connection's content type is
			// used. This throws MalformedURLException for a string without a URL scheme, and may
			// touch the file or network resource.
			URL u = new URL(fileUrl);
			URLConnection uc = u.openConnection();

			type = uc.getContentType();
		}

		debug(new StringBuilder("MimeType: ").append(type).toString());

		debugEnd("getMimeType");

		return type;
	}

	public static Map postFileToServer(URL server, File file) throws ProtocolException, IOException {
		debugStart("postFileToServer", new StringBuilder(String.valueOf(server)).append(",").append(file.getAbsolutePath()).toString());

		// The content type comes from the file's URI string, so the extension rules in getMimeType
		// apply.
		Map result = postFileToServer(server, file, getMimeType(file.toURI().toString()));
		debugEnd("postFileToServer");

		return result;
	}

	public static Map postFileToServer(URL server, File file, String contentType) throws ProtocolException, IOException {
		debugStart("postFileToServer",
				new StringBuilder(String.valueOf(server)).append(",").append(file.getAbsolutePath()).append(",").append(contentType).toString());

		HttpResponse res = null;
		Map ResultHeaderMap = null;

		// Falls back to text/html when no usable type is given, meaning a blank one or one without
		// a slash after its first character: "jpeg" and "/x" both become text/html.
		if (contentType == null || contentType.trim().length() == 0 || contentType.indexOf("/") <= 0)
			contentType = "text/html";

		ContentType ctf = ContentType.parse(contentType);
		// If the type has no charset, the default from Util.getDefaultCharSetName is added, so
		// "text/xml" is sent with that charset attached.
		if (ctf.getCharset() == null) {
			ctf = ctf.withCharset(Util.getDefaultCharSetName());
		}

		HttpPost method = new HttpPost(server.toString());
		method.addHeader(HTTP_HEADER_USER_AGENT_NAME, HTTP_HEADER_USER_AGENT_VALUE);

		MultipartEntityBuilder builder = MultipartEntityBuilder.create();

		builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

		// The file goes into one browser-compatible multipart part, and its file name serves as
		// both the part name and the file name.
		builder.addBinaryBody(file.getName(), file, ctf, file.getName()); //$NON-NLS-1$

		HttpEntity fileEntity = builder.build();
		method.setEntity(fileEntity);

		debug("POST the file"); //$NON-NLS-1$
		int responseCode = -1;
		try {

			res = retryableMethodExecution(method);

			// On an expired session the connection is released and a new POST carrying the same
			// multipart entity is sent once more.
			if (checkForRelogin(res)) {
				// need to re-authenticate
				debug("POST checkForRelogin"); //$NON-NLS-1$
				
				method.releaseConnection();

				method = new HttpPost(server.toString());
				method.setEntity(fileEntity);

				res = retryableMethodExecution(method);
			}

			responseCode = res.getStatusLine().getStatusCode();
			debug(new StringBuilder("POST response code: ").append(responseCode).toString());

			// 200, 201 and 302 are accepted. Any other status throws an RQMProtocolException
			// holding the response body as its message.
			if (responseCode != HttpURLConnection.HTTP_OK && responseCode != HttpURLConnection.HTTP_CREATED && responseCode != HttpURLConnection.HTTP_MOVED_TEMP) {
				String responseMsg = getStreamFromResponse(res);
				method.releaseConnection();

				throw new RQMProtocolException(new StringBuilder("POST[").append(responseCode).append("] POST File Artifact: ").append(responseMsg).toString(),
						responseCode, responseMsg);
			} else if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
				debug("postFileToServer received 302 response.");

				Header location = res.getFirstHeader("Location");
				// A 302 is followed by plain GETs to each Location header, sent straight through
				// the client without retry or relogin checks, until a response is not a 302 or has
				// no Location. Each step must return 200 or 201, or it throws.
				while (location != null && responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
					HttpGet redirectMethod = new HttpGet(location.getValue());
					try {
						HttpResponse redirectRes = httpClient.executeMethod(redirectMethod);
						responseCode = redirectRes.getStatusLine().getStatusCode();

						if (responseCode != HttpURLConnection.HTTP_OK && responseCode != HttpURLConnection.HTTP_CREATED) {
							String responseMsg = getStreamFromResponse(redirectRes);
							method.releaseConnection();
							throw new RQMProtocolException(new StringBuilder("POST[").append(responseCode).append("] POST File Artifact: ").append(responseMsg).toString(),
									responseCode, responseMsg);
						} else {
							location = redirectRes.getFirstHeader("Location");
						}
					} finally {
						redirectMethod.releaseConnection();
					}
				}
			}
			// The headers and body in the result come from the first POST response, while
			// RQM_RESPONSE_CODE holds the last status seen, which after redirects is the final
			// GET's code.
			ResultHeaderMap = getHeaders(res.getAllHeaders());
			ResultHeaderMap.put(RQM_RESPONSE_CODE, new Integer(responseCode));
			ResultHeaderMap.put(RQM_RESPONSE_CONTENT, getStreamFromResponse(res));

			debug("postFileToServer :"); //$NON-NLS-1$
			debug(ResultHeaderMap);
			debugEnd("postFileToServer");

			method.releaseConnection();

			return ResultHeaderMap;
		} finally {
			method.releaseConnection();
		}
	}

	public static Map postToServer(URL server, String sData) throws ProtocolException, IOException {
		return internalSendToServer(false, server, sData);
	}

	public static Map putToServer(URL server, String sData) throws ProtocolException, IOException {
		return internalSendToServer(true, server, sData);
	}

	/**
	 * Sends sData as a UTF-8 string entity through PUT or POST. The entity and User-Agent header
	 * are kept so a rebuilt request after a relogin carries the same body.
	 */
	private static Map internalSendToServer(boolean isPUT, URL server, String sData) throws ProtocolException, IOException {
		debugStart("internalSendToServer", new StringBuilder(String.valueOf(server)).append(",").append(sData).toString());

		String destinationHref = server.toString();

		HttpRequestBase method = isPUT ? new HttpPut(destinationHref) : new HttpPost(destinationHref);
		Header uaHeader = new BasicHeader(HTTP_HEADER_USER_AGENT_NAME, HTTP_HEADER_USER_AGENT_VALUE);
		method.setHeader(uaHeader);
		StringEntity xml = new StringEntity(sData, "UTF-8");
		((HttpEntityEnclosingRequestBase) method).setEntity(xml);

		try {
			HttpResponse res = retryableMethodExecution(method);

			if (checkForRelogin(res)) {
				// need to re-authenticate
				method.releaseConnection();
				method = isPUT ? new HttpPut(destinationHref) : new HttpPost(destinationHref);
				method.setHeader(uaHeader);
				((HttpEntityEnclosingRequestBase) method).setEntity(xml);

				res = retryableMethodExecution(method);
			}

			int responseCode = res.getStatusLine().getStatusCode();
			// Only 200 and 201 succeed here; a 302 or any other code throws, with the HTTP method
			// name in the message, for example "PUT[409] : " followed by the body.
			if (responseCode != HttpURLConnection.HTTP_OK && responseCode != HttpURLConnection.HTTP_CREATED) {
				String responseMsg = getStreamFromResponse(res);
				method.releaseConnection();
				throw new RQMProtocolException(
						new StringBuilder(String.valueOf(method.getMethod())).append("[").append(responseCode).append("] : ")
								.append(responseMsg).toString(),
						responseCode, responseMsg);
			}

			Map header = getHeaders(res.getAllHeaders());
			header.put(RQM_RESPONSE_CODE, new Integer(responseCode));
			// The response body is stored under RQM_RESPONSE_CONTENT, next to the headers and the
			// status code.
			header.put(RQM_RESPONSE_CONTENT, getStreamFromResponse(res));
			method.releaseConnection();

			debugEnd("internalSendToServer");

			return header;
		} finally {
			method.releaseConnection();
		}

	}

	public static Map deleteFromServer(URL server) throws ProtocolException, IOException {
		debugStart("deleteFromServer", new StringBuilder().append(server).toString());

		String destinationHref = server.toString();

		HttpDelete method = new HttpDelete(destinationHref);
		Header uaHeader = new BasicHeader(HTTP_HEADER_USER_AGENT_NAME, HTTP_HEADER_USER_AGENT_VALUE);
		method.setHeader(uaHeader);

		try {
			HttpResponse res = retryableMethodExecution(method);

			if (checkForRelogin(res)) {
				// need to re-authenticate
				method.releaseConnection();

				method = new HttpDelete(destinationHref);
				method.setHeader(uaHeader);

				res = retryableMethodExecution(method);
			}

			// No status is rejected here: the caller must check RQM_RESPONSE_CODE, and the result
			// holds only headers and the code, with no body.
			int responseCode = res.getStatusLine().getStatusCode();

			Map header = getHeaders(res.getAllHeaders());
			header.put(RQM_RESPONSE_CODE, new Integer(responseCode));

			method.releaseConnection();

			debugEnd("deleteToServer");

			return header;
		} finally {
			method.releaseConnection();
		}
	}

	public static Map getFromServer(URL server) throws ProtocolException, IOException {
		return getFromServer(server, null);
	}

	/**
	 * @param server - a fully qualified URL to a RQM resource.
	 * @param queryParameters - if this is not null, string to embed as additional query parameter(s).
	 *                          The method will add this to the value specified on the 'server
	 *                          parameter.
	 * 
	 *                          Each query parameter is represented by a name=value pair. Multiple
	 *                          query parameters are represented by multiple name=value pairs,
	 *                          separated by ampersands (&). Each query parameter value needs to be
	 *                          URL encoded by the caller.
	 * @return A Map representing the results from the GET.
	 * @throws ProtocolException
	 * @throws IOException
	 */
	public static Map getFromServer(URL server, String queryParameters) throws ProtocolException, IOException {

		debugStart("getFromServer", server.toString());

		// Blank or whitespace-only query strings are ignored; the merge is done by
		// appendToQueryString, which hands back the URL unchanged on any error.
		if (queryParameters != null && queryParameters.trim().length() > 0) {
			server = appendToQueryString(server, queryParameters); // note that queryParameters values are not encoded.
		}

		HttpGet method = new HttpGet(server.toString());
		Header uaHeader = new BasicHeader(HTTP_HEADER_USER_AGENT_NAME, HTTP_HEADER_USER_AGENT_VALUE);
		method.setHeader(uaHeader);

		try {
			HttpResponse res = retryableMethodExecution(method);

			if (checkForRelogin(res)) {
				// need to re-authenticate
				method.releaseConnection();

				method = new HttpGet(server.toString());
				method.setHeader(uaHeader);

				res = retryableMethodExecution(method);
			}

			int responseCode = res.getStatusLine().getStatusCode();
			// 200 and 302 are accepted; other codes throw with the body as the message.
			if (responseCode != HttpURLConnection.HTTP_OK && responseCode != HttpURLConnection.HTTP_MOVED_TEMP) {
				String responseMsg = getStreamFromResponse(res);
				method.releaseConnection();
				throw new RQMProtocolException(new StringBuilder("GET [").append(responseCode).append("] : ").append(responseMsg).toString(), responseCode, responseMsg);
			} else {

				Map header = getHeaders(res.getAllHeaders());

				String message = getStreamFromResponse(res);
				// The body goes under RQM_RESPONSE_MESSAGE here, not RQM_RESPONSE_CONTENT as in
				// the POST and PUT results, so callers must read the matching key.
				header.put(RQM_RESPONSE_MESSAGE, message);
				header.put(RQM_RESPONSE_CODE, new Integer(responseCode));

				method.releaseConnection();

				debug(header);
				debugEnd("getFromServer");

				return header;
			}
		} finally {
			method.releaseConnection();
		}
	}

	/**
	 * Streams the response body into the caller's stream, which is written to but never closed
	 * here. Non-success codes do not throw; they show up only as RQM_RESPONSE_CODE.
	 */
	public static Map getResourceFromServer(URL server, OutputStream outStream) throws ProtocolException, IOException {
		debugStart("getResourceFromServer", server.toString());

		HttpGet method = new HttpGet(server.toString());
		Header uaHeader = new BasicHeader(HTTP_HEADER_USER_AGENT_NAME, HTTP_HEADER_USER_AGENT_VALUE);
		method.setHeader(uaHeader);

		try {
			HttpResponse res = retryableMethodExecution(method);

			if (checkForRelogin(res)) {
				// need to re-authenticate
				method.releaseConnection();

				method = new HttpGet(server.toString());
				method.setHeader(uaHeader);
				res = retryableMethodExecution(method);
			}

			int responseCode = res.getStatusLine().getStatusCode();

			// save all content to an output stream.
			if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
				InputStream inStream = res.getEntity().getContent();
				if (inStream != null) {
					BufferedInputStream rd = new BufferedInputStream(inStream);
					byte[] buff = new byte[1064];
					int i = 0;
					while ((i = rd.read(buff)) != -1) {
						outStream.write(buff, 0, i);
					}

					rd.close();
				}

			}

			// Headers are returned twice: flat under their own names, and under
			// RQM_RESPONSE_HEADER as name to one-element list. With repeated header names, both
			// views keep only the last value.
			Map header = getHeaders(res.getAllHeaders());
			Map<String, List<String>> responseHeaders = new HashMap<String, List<String>>();
			for (Header curHeader : res.getAllHeaders()) {
				List<String> list = new ArrayList<String>();
				list.add(curHeader.getValue());
				responseHeaders.put(curHeader.getName(), list);
			}

			header.put(RQM_RESPONSE_HEADER, responseHeaders);
			header.put(RQM_RESPONSE_CODE, new Integer(responseCode));
			method.releaseConnection();

			debugEnd("getResourceFromServer");

			return header;
		} finally {
			method.releaseConnection();
		}
	}

	public static Map getResourceFromServer(URL server, OutputStream outStream, long ifModifiedSince) throws ProtocolException, IOException {
		debugStart("getResourceFromServer", new StringBuilder(String.valueOf(server.toString())).append(",").append(ifModifiedSince).toString());

		HttpGet method = new HttpGet(server.toString());
		Header uaHeader = new BasicHeader(HTTP_HEADER_USER_AGENT_NAME, HTTP_HEADER_USER_AGENT_VALUE);
		method.setHeader(uaHeader);

		// ifModifiedSince is in epoch milliseconds. A value of zero or less sends no
		// If-Modified-Since header, and a positive one is formatted in GMT with US day and month
		// names, as the HTTP date format requires.
		if (ifModifiedSince > 0) {
			Date myDate = new Date(ifModifiedSince);

			SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z", Locale.US);
			dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
			Header modifiedHeader = new BasicHeader("if-modified-since", dateFormat.format(myDate));
			method.setHeader(modifiedHeader);
		}

		try {
			HttpResponse res = retryableMethodExecution(method);

			if (checkForRelogin(res)) {
				// need to re-authenticate
				method.releaseConnection();

				method = new HttpGet(server.toString());
				method.setHeader(uaHeader);
				res = retryableMethodExecution(method);
			}

			int responseCode = res.getStatusLine().getStatusCode();

			// save all content to an output stream.
			if (responseCode != HttpURLConnection.HTTP_NOT_MODIFIED
					&& (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_MOVED_TEMP)) {
				InputStream inStream = res.getEntity().getContent();
				if (inStream != null) {
					BufferedInputStream rd = new BufferedInputStream(inStream);
					byte[] buff = new byte[1064];
					int i = 0;
					while ((i = rd.read(buff)) != -1) {
						outStream.write(buff, 0, i);
					}
					rd.close();
				}

			}

			Map header = getHeaders(res.getAllHeaders());
			Map<String, List<String>> responseHeaders = new HashMap<String, List<String>>();
			for (Header curHeader : res.getAllHeaders()) {
				List<String> list = new ArrayList<String>();
				list.add(curHeader.getValue());
				responseHeaders.put(curHeader.getName(), list);
			}

			header.put(RQM_RESPONSE_HEADER, responseHeaders);
			header.put(RQM_RESPONSE_CODE, new Integer(responseCode));

			method.releaseConnection();

			debugEnd("getResourceFromServer");

			return header;
		} finally {
			method.releaseConnection();
		}
	}

	public static HostnameVerifier getHostnameVerifier() {
		// A new hostname verifier is created on every call, and none is shared.
		return new BrowserCompatHostnameVerifier();
	}

	/**
	 * @return current GMT time in HTTP Date format,
	 */
	public static String httpDate() {
		// The pattern ends with a space and "GMT" is appended afterwards, so the result reads like
		// "Tue, 05 Mar 2024 14:03:09 GMT" with a two-digit day.
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss ", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return new StringBuilder(String.valueOf(format.format(new Date()))).append("GMT").toString();
	}

	/**
	 * @return list of certificate aliases currently available to authenticate via SmartCard
	 */
	public static List<String> getKeystoreAliases() {
		return new SmartCardLoginInfo().getAliases();
	}

	protected static Map getHeaders(Header[] headers) {
		// Hashtable keeps one value per name, so when a header repeats, the last one in the array
		// wins; a null array gives an empty map.
		Hashtable result = new Hashtable();

		if (headers != null) {
			for (int i = 0; i < headers.length; i++) {
				result.put(headers[i].getName(), headers[i].getValue());
			}

			return result;
		}
		return result;
	}

	/**
	 * Executes the specified request via the httpClient and returns the response.
	 * 
	 * On an error status, requests other than GET are sent up to MAX_RETRIES
	 * times in all, with a delay in between tries.
	 */
	protected static HttpResponse retryableMethodExecution(HttpRequestBase method) throws IOException {
		// The same request object is reused across attempts, which is why its connection is
		// released before each resend.
		HttpResponse response = null;
		int retCode = -1;

		for (int currentTry = 0; currentTry < MAX_RETRIES; currentTry++) {
			try {

				if (currentTry > 0) {
					debug("retryableMethodExecution - releasing connection before retry.");
					method.releaseConnection();

				}

				response = httpClient.executeMethod(method);
				retCode = response.getStatusLine().getStatusCode();

				// Any status below 400 returns at once, including redirects and auth prompts that
				// checkForRelogin deals with afterwards.
				if (retCode < 400) {
					// Everything is OK
					return response;
				}

			} catch (IOException e) {
				debug(e.toString());
				throw e;
			}

			// An Error Happened Retry
			debug(new StringBuilder("Error received: ").append(retCode).append(", retry #: ").append(currentTry).toString());

			// GET requests are not retried on errors
			if (method.getMethod().equalsIgnoreCase("GET") && retCode >= 400) {
				break;
			}

			try {

				// No pause follows the last attempt, and an interrupt during the pause only ends
				// that wait early.
				if (currentTry + 1 < MAX_RETRIES) {
					Thread.sleep(RETRY_DELAY);
				}

			} catch (InterruptedException ie) {
				// Do nothing
			}
		}

		// All Retries Exhausted
		return response;
	}

	/**
	 * Runs whatever the status code, since the auth header can come with a success code. It
	 * returns true only when the header value equals "authrequired" exactly, after asking the
	 * client to relogin with the auth URI header value, or null if that header is absent. The
	 * caller must then rebuild and resend its request.
	 */
	protected static boolean checkForRelogin(HttpResponse response) throws IOException {
		boolean relogin = false;

		Header authMsg = response.getFirstHeader(AUTHENTICATION_HEADER_NAME);

		if (authMsg != null && authMsg.getValue() != null) {
			String value = authMsg.getValue();
			if (value.equals(AUTHENTICATION_HEADER_VAL)) {

				debug("Authentication expired, relogin required");
				Header authUri = response.getFirstHeader(AUTHENTICATION_HEADER_URI_NAME);
				httpClient.relogin(authUri == null ? null : authUri.getValue());

				relogin = true;
			}
		}

		return relogin;
	}

	protected static String getStreamFromResponse(HttpResponse response) throws IOException {

		HttpEntity entity = response.getEntity();
		// Reads the whole entity into a string, using UTF-8 only when the entity declares no
		// charset. This consumes the content, so it can run only once per response.
		return EntityUtils.toString(entity, "UTF-8");
	}

	private static void debug(String message) {
		// Every message gets a fixed class prefix so this class's lines stand out in the shared
		// log.
		Logger.Log.debug(new StringBuilder("++++ RQMConnectionHelper: ").append(message).toString());
	}

	protected static void debugStart(String method, String params) {
		Logger.Log.debug(new StringBuilder("Start ").append(method).append("[").append(params).append("]").toString());
	}

	protected static void debugEnd(String method) {
		Logger.Log.debug(new StringBuilder("End ").append(method).toString());
	}

	/**
	 * Logs each entry as "  key [value]"; a null map logs a marker line instead.
	 */
	private static void debug(Map map) {
		if (map != null) {
			Iterator keys = map.keySet().iterator();
			while (keys.hasNext()) {
				Object next = keys.next();

				Logger.Log.debug(new StringBuilder("  ").append(next).append(" [").append(map.get(next)).append("]").toString());
			}
		} else {
			Logger.Log.debug("Empty Map???");
		}
	}

	/**
	 * Returns the given url with the given query parameters added to its existing query parameters.
	 * If any error occurs, the input url is returned unchanged.
	 * 
	 * @param url - an input URL
	 * @param newQueryParameters - if this value is not null and not an empty string, it will be added
	 *                           as a query parameter to the resulting URL.
	 * 
	 *                           Each query parameter is represented by a name=value pair. Multiple
	 *                           query parameters are represented by multiple name=value pairs,
	 *                           separated by ampersands (&). Each query parameter value needs to be
	 *                           URL encoded by the caller.
	 * 
	 * @return the resulting URL, or the unmodified input parameter in case of errors.
	 */
	private static URL appendToQueryString(URL url, String newQueryParameters) {

		// The input URL is the fallback, so a failure in parsing, in building or in ServiceParams
		// leaves the request URL as it was.
		URL resultUrl = url;
		try {
			URIBuilder builder = new URIBuilder(url.toString());
			// URIBuilder parses and decodes the existing query, and each pair is copied into
			// ServiceParams before the new ones are added.
			List<NameValuePair> queryParameters = builder.getQueryParams();
			ServiceParams serviceParams = new ServiceParams();
			for (NameValuePair queryParam : queryParameters) {
				serviceParams.addParam(queryParam.getName(), queryParam.getValue());
			}
			if (newQueryParameters != null && !newQueryParameters.trim().isEmpty()) {

				// split up the string on &, and note that each 'newQueryParameter' is NOT URL encoded.
				String[] newQueryParametersArray = newQueryParameters.split("\\&");

				for (String newQueryParameter : newQueryParametersArray) {
					serviceParams.addParam(newQueryParameter);
				}
			}
			// The merged parameters replace the whole query. setQuery receives the non-encoded
			// string, so any encoding is left to URIBuilder when it builds the URI.
			builder = builder.setQuery(serviceParams.getAsNonEncodedQueryString());
			resultUrl = builder.build().toURL();
		} catch (Exception e) {
			resultUrl = url;
		}

		return resultUrl;
	}
}
