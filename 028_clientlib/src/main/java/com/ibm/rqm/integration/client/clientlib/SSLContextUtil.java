package com.ibm.rqm.integration.client.clientlib;

import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

public class SSLContextUtil {

	/**
	 * @return a TLS context that checks server certificates with the given trust manager and sends
	 *         no client certificate
	 */
	public static SSLContext createSSLContext(TrustManager trustManager) {
		try {
			SSLContext context = SSLContext.getInstance("TLS"); //$NON-NLS-1$
			// Null key managers mean no client certificate is sent. A null SecureRandom takes the
			// platform's default source.
			context.init(null, new TrustManager[] { trustManager }, null);
			return context;
		} catch (GeneralSecurityException e) {
			// A JVM without TLS can't be worked around here, so the error is thrown unchecked.
			throw new IllegalStateException(e);
		}
	}
}
