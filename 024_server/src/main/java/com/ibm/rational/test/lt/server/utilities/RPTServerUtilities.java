/*
 * Helpers for servlet handlers: reading a request body as text, parsing the query string into a
 * JSON object, writing success, error and failure replies, choosing a UI locale, and building the
 * server's base URL. Each write method locks on the response object, marks the Jetty request as
 * handled, sets the content type and status, then writes and flushes the bytes, catching any
 * throwable. The locale lookup keeps a static set that is filled on first use from the bundle's
 * resources/js/nls directory and reused by later calls.
 */
package com.ibm.rational.test.lt.server.utilities;

import com.ibm.rational.test.lt.server.IRptServerService;
import com.ibm.rational.test.lt.server.RPTServerBundlePlugin;
import com.ibm.rational.test.lt.server.settings.RemoteAccessPreferences;
import com.ibm.rational.test.lt.server.settings.ServerPreferences;
import com.ibm.team.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashSet;

import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.common.util.URI;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.util.resource.Resource;

public class RPTServerUtilities {

	private static final String DEFAULT_CONTENT_TYPE = "text/javascript";

	/**
	 * Reads the whole body into memory in chunks of up to 32000 bytes, then decodes it with the
	 * request's character encoding, or UTF-8 when none is set.
	 */
	public static String getPostData(HttpServletRequest request) throws IOException {
		ByteArrayOutputStream incomingBytesByteArray = new ByteArrayOutputStream();

		// Read in incoming data 
		byte[] rawByteBuf = new byte[32000];
		ServletInputStream inputStream = request.getInputStream();
		int readSize = 0;
		while ((readSize = inputStream.read(rawByteBuf)) != -1) {
			incomingBytesByteArray.write(rawByteBuf,0, readSize);
		}

		// Extract charset used to encode data
	    String extracInCharset = "text";
	    String charset = request.getCharacterEncoding();
	    // A trailing "text" is cut off the encoding name, so "UTF-8text" becomes "UTF-8"; a name
	    // Java does not know makes Charset.forName throw.
	    if (charset == null) 
	      charset = "UTF-8";
	    else if (charset.endsWith(extracInCharset)) 
	      charset = charset.substring(0, charset.length() - extracInCharset.length());

	    // Decode incoming data 
		return new String(incomingBytesByteArray.toByteArray(),0,incomingBytesByteArray.size(),Charset.forName(charset));
	}

	public static String getPathInfo(HttpServletRequest request) {
		return request.getPathInfo();
	}

	public static byte[] getPostDataAsByteArray(HttpServletRequest request) throws IOException {
		// The decoded text is re-encoded with the platform default charset, so the bytes can
		// differ from those sent when that charset is not the request's.
		return getPostData(request).getBytes();
	}

	public static void writeResponse(byte[] response, HttpServletRequest request, HttpServletResponse httpResponse, String contentType) throws UnsupportedEncodingException {
		// Locking on the response keeps two threads writing to the same response from interleaving
		// headers and body; a null content type falls back to text/javascript, and any failure is
		// dropped without a trace.
		synchronized (httpResponse) {
			contentType = (contentType != null) ? contentType : DEFAULT_CONTENT_TYPE;
			try {
				Request base_request = (request instanceof Request) ? (Request) request : null;
				base_request.setHandled(true);
				httpResponse.setContentType(contentType);
				httpResponse.setHeader("Content-Type", contentType); //$NON-NLS-1$
				httpResponse.setStatus(HttpServletResponse.SC_OK);
				httpResponse.getOutputStream().write(response);
				httpResponse.getOutputStream().flush();
			} catch (Throwable e) {
			}
		}

	}

	/**
	 * Same steps as writeResponse but with status 500, and a failure is printed rather than
	 * dropped.
	 */
	public static void writeError(byte[] response, HttpServletRequest request, HttpServletResponse httpResponse, String contentType) throws UnsupportedEncodingException {
		synchronized (httpResponse) {
			contentType = (contentType != null) ? contentType : DEFAULT_CONTENT_TYPE;
			try {
				Request base_request = (request instanceof Request) ? (Request) request : null;
				base_request.setHandled(true);
				httpResponse.setContentType(contentType);
				httpResponse.setHeader("Content-Type", contentType); //$NON-NLS-1$
				httpResponse.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				httpResponse.getOutputStream().write(response);
				httpResponse.getOutputStream().flush();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends the message as UTF-8 bytes with the given status code and a text/plain header.
	 */
	public static void writeFail(int statusCode, String message, ServletRequest request, HttpServletResponse httpResponse) {
		synchronized (httpResponse) {
			try {
				Request base_request = (request instanceof Request) ? (Request) request : null;
				base_request.setHandled(true);
				httpResponse.setContentType("UTF-8");
				httpResponse.setHeader("Content-Type", "text/plain"); //$NON-NLS-1$
				httpResponse.setCharacterEncoding("UTF-8");
				httpResponse.setStatus(statusCode);
				httpResponse.getOutputStream().write(message.getBytes("UTF-8"));
				httpResponse.getOutputStream().flush();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	public static void writeBinaryResourceResponse(Resource resource,
			HttpServletRequest req, HttpServletResponse res) {
	}

	/**
	 * Returns null when there is no query after decoding; otherwise each "&"-separated part
	 * becomes one entry, either "key=value" or "key(value)", and parts with neither form are
	 * skipped. Decoding happens before splitting, so an encoded "&" or "=" inside a value acts as
	 * a separator.
	 */
	public static JSONObject extractParamatersAsJson(HttpServletRequest request) {
		JSONObject retObject = new JSONObject();
		// Decode the raw query string ourselves
		String orders = URI.decode(request.getQueryString());
		
		if(orders == null)
			return null;
		
		String[] parameters = orders.split("&"); //$NON-NLS-1$
		for(String param : parameters) {
			String[] pair = null;
			if(param.indexOf('=') != -1) {
				// "a=b=c" keeps only "b", and "a=" gives an empty value.
				pair = param.split("=", -1); //$NON-NLS-1$
				retObject.put(pair[0], pair[1]);
			} else if(param.indexOf("(") != -1 && param.indexOf(")") != -1) {
					pair = new String[2];
					// For "sort(name)" the key is "sort" and the value "name", taken up to the
					// last closing parenthesis.
					pair[0] = param.substring(0,param.indexOf('('));
					pair[1] = param.substring(param.indexOf('(')+1,param.lastIndexOf(')'));
			} else {
				continue;
			}
			retObject.put(pair[0], pair[1]);
		}
		return retObject;
	}

	static HashSet<String> locales = new HashSet<String>();
	public static String getLocaleString(String locale) {
		locale = locale.toLowerCase();

		// The set is filled only while empty, so a failed or empty directory listing is tried
		// again on the next call.
		if (locales.size() == 0) {
			try {
				URL serverUrl = FileLocator.resolve(Platform.getBundle("com.ibm.rational.test.lt.server").getEntry("/")); //$NON-NLS-1$ //$NON-NLS-2$
				URL nlsUrl = new URL(serverUrl, "resources/js/nls"); //$NON-NLS-1$

				File nlsDir = new File(nlsUrl.getFile());

				// The filter's result list is not kept; the filter is used only to add the name of
				// each entry of the nls directory to the shared set.
				nlsDir.listFiles(new FilenameFilter() { 
					public boolean accept(File dir, String name) { 
						if (dir.isDirectory()) {
							RPTServerUtilities.locales.add(name);
							return true;
						}
						return false;
					}
				});

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				// go with defaults
				e.printStackTrace();
			}
		}

		if (locales.contains(locale))
			return locale;

		// With an entry "en", a locale "en-us" matches by prefix and "en" is returned; when
		// several entries match, HashSet iteration order decides which one is returned.
		for (String l : locales)
			if (locale.startsWith(l) || locale.endsWith(l))
				return l;			


		/* Default fall back */	
		return "en"; //$NON-NLS-1$
	}
	
	/**
	 * With internal set, returns a loopback URL on the local report server port taken from the
	 * service returned by waitForServerService; otherwise returns null unless remote access is
	 * allowed, and then the advertised URL from the remote-access preferences.
	 */
	public static String getServerUrl(boolean internal) {
		ServerPreferences prefs = RPTServerBundlePlugin.getDefault().getPreferences();
		if (internal) {
			IRptServerService serverService = RPTServerBundlePlugin.getDefault().waitForServerService();
			return "http://127.0.0.1:" + serverService.getLocalWebReportServerPort();			  //$NON-NLS-1$
		} else {
			if (prefs.isAllowRemoteAccess() == false) return null;
			RemoteAccessPreferences remote = prefs.getRemoteAccess();
			return remote.getAdvertisedUrl();
		}
	}
}
