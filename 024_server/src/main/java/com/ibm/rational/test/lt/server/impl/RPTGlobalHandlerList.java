/*
 * Jetty handler list that adds security headers to each response before passing the request to the
 * listed handlers. Headers already present are left alone, and the header values come from
 * constants or from system properties read once, when the class loads.
 */
package com.ibm.rational.test.lt.server.impl;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.handler.HandlerList;

public class RPTGlobalHandlerList extends HandlerList {

	private static boolean disableStrictSecurity = (System.getProperty("rptDisableStrictTransportSecurity") != null ) ? true : false;

	private static boolean REMOTE_WORKBENCH = (System.getProperty("rptRemoteWB") != null) ? true : false;

	private final static String X_XSS_PROTECTION_HDR 			= "X-XSS-Protection";
	private final static String X_XSS_PROTECTION_HDR_VALUE 		= "1";

	private final static String X_CONTENT_TYPE_OPTIONS_HDR 		= "X-Content-Type-Options";
	private final static String X_CONTENT_TYPE_OPTIONS_HDR_VALUE = "nosniff";

	private final static String STRICT_TRANSPORT_HDR			= "Strict-Transport-Security";
	private final static String STRICT_TRANSPORT_HDR_VALUE		= System.getProperty("rptStrictTransportSecurity",  "max-age=63072000;");


	public RPTGlobalHandlerList() {
	}

	@Override
	public void handle(String path, Request jettyReq, HttpServletRequest req, HttpServletResponse res)
			throws IOException, ServletException {

		// Strict-Transport-Security is sent only on secure requests. It is suppressed only when
		// rptDisableStrictTransportSecurity is set and rptRemoteWB is not, so with both set the
		// header is still added.
		if(  REMOTE_WORKBENCH || ! disableStrictSecurity ) {
			if(req.isSecure() && ! res.containsHeader(STRICT_TRANSPORT_HDR)) {
				res.addHeader(STRICT_TRANSPORT_HDR, STRICT_TRANSPORT_HDR_VALUE);
			}
		}

		if(! res.containsHeader(X_CONTENT_TYPE_OPTIONS_HDR)) {
			res.addHeader(X_CONTENT_TYPE_OPTIONS_HDR, X_CONTENT_TYPE_OPTIONS_HDR_VALUE);
		}

		if(! res.containsHeader(X_XSS_PROTECTION_HDR)) {
			res.addHeader(X_XSS_PROTECTION_HDR, X_XSS_PROTECTION_HDR_VALUE);
		}

		// Headers are set before delegating so that they are in place before any handler commits
		// the response.
		super.handle(path, jettyReq, req, res);
	}



}
