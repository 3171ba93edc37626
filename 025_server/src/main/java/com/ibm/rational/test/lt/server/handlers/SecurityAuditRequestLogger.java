/*
 * Audits each finished Jetty request by running a list of RequestFilter checks against it and
 * printing a one-line result. The constructor always puts a PortCheckerFilter first, and addFilter
 * appends further URL-pattern or header checks in call order. log evaluates them in that order and
 * reports the first failing FilterResult on stderr, but only when the SecurityAuditRequestLogger
 * system property is true. Otherwise it reports success on stdout, but only when
 * SecurityAuditRequestLogger.debug is true.
 */
package com.ibm.rational.test.lt.server.handlers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.RequestLog;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.util.component.AbstractLifeCycle;

public class SecurityAuditRequestLogger extends AbstractLifeCycle implements RequestLog {
	
	static interface RequestFilter {
		public FilterResult passes(Request request);
	}
	
	/**
	 * Outcome of one filter check; description is the label that fail prints in front of the
	 * request line.
	 */
	static class FilterResult {
		boolean isPass = false;
		String description = null;
		List<String> tags = null;
		FilterResult(boolean isPass, String description, List<String> tags) {
			this.isPass = isPass;
			this.description = description;
			this.tags = tags;
		}
	}
	
	static class PortCheckerFilter implements RequestFilter {
		private final List<Integer> authorizedPorts;
		PortCheckerFilter(List<Integer> authorizedPorts) {
			this.authorizedPorts = authorizedPorts;
		}
		/**
		 * Checks that the request was received on an authorized port.
		 */
		@Override
		public FilterResult passes(Request request) {
			int port = request.getLocalPort();
			// Only the authorized ports pass; any other local port is logged as an audit failure.
			if (authorizedPorts.contains(port))
				return new FilterResult(true, "Port Checker", Arrays.asList()); //$NON-NLS-1$
			else
				return new FilterResult(false, "Unauthorized port access", Arrays.asList()); //$NON-NLS-1$
		}
	}
	
	static class UrlPatternFilter implements RequestFilter {
		private final String pattern;
		private final String description;
		private final List<String> tags;
		public UrlPatternFilter(String pattern, String description, List<String> tags) {
			this.pattern = pattern;
			this.description = description;
			this.tags = tags;
		}
		@Override
		public FilterResult passes(Request request) {
			// String.matches needs the whole URI to match the regex, not just part of it: pattern
			// "/api/.*" passes "/api/x" but not "/v1/api/x". The query string is not part of
			// getRequestURI, so it is never tested.
			String relativeUrl = request.getRequestURI();
			return new FilterResult(relativeUrl.matches(pattern), description, tags);
		}
	}
	
	
	static class HeaderFilter implements RequestFilter {
		private final String headerName;
		private final String headerValue;
		private final String description;
		private final List<String> tags;
		public HeaderFilter(String headerName, String headerValue, String description, List<String> tags) {
			this.headerName = headerName;
			this.headerValue = headerValue;
			this.description = description;
			this.tags = tags;
		}
		@Override
		public FilterResult passes(Request request) {
			String value = request.getHeader(headerName);
			// Exact, case-sensitive comparison; a missing header gives null, which never equals
			// headerValue, so the request fails this check.
			return new FilterResult(headerValue.equals(value), description, tags);
		}
	}
	
	
	/**
	 * Both flags are read once when the class is initialized; setting the properties later has no
	 * effect.
	 */
	private static boolean IS_DEBUG = Boolean.parseBoolean(System.getProperty("SecurityAuditRequestLogger.debug", "false")); //$NON-NLS-1$ //$NON-NLS-2$
	
	private static boolean IS_AUDIT = Boolean.parseBoolean(System.getProperty("SecurityAuditRequestLogger", "false")); //$NON-NLS-1$ //$NON-NLS-2$
	
	private final List<RequestFilter> filters;
	
	public SecurityAuditRequestLogger(List<Integer> authorizedPorts) {
		filters = new ArrayList<>();
		addFilter(new PortCheckerFilter(authorizedPorts));
	}
	
	public void addFilter(RequestFilter filter) {
		filters.add(filter);
	}
	
	@Override
	public void log(Request request, Response response) {
		// will be called for each finished response
		String relativeUrl = request.getRequestURI();
		int responseCode = response.getStatus();
		int port = request.getLocalPort();
		String remoteIp = request.getRemoteAddr();
		// For port 9443, status 404 and URI /x this gives "9443: 404: <remote address>: /x".
		String logMessage = String.format("%d: %d: %s: %s", port, responseCode, remoteIp, relativeUrl); //$NON-NLS-1$
		
		// The stream is lazy and findFirst short-circuits, so filters after the first failing one
		// are not run for this request; when several would fail, the port check wins because it
		// was added first.
		Optional<FilterResult> anyFailed = filters.stream()
			.map( filter -> filter.passes(request))
			.filter( result -> !result.isPass )
			.findFirst();
		
		if(anyFailed.isPresent()) {
			fail(logMessage, anyFailed.get());
		}else {
			debug(logMessage);
		}
	}
	
	private static void debug(String msg) {
		if(IS_DEBUG) {
			System.out.println("[OK]: " + msg); //$NON-NLS-1$ 
		}
	}
	
	private static void fail(String msg, FilterResult result) {
		// Printed as "[FAIL],<description>: <logMessage>", e.g. "[FAIL],Unauthorized port access:
		// 9443: 404: ...".
		if(IS_AUDIT) {
			System.err.println("[FAIL]," + result.description + ": " + msg); //$NON-NLS-1$ //$NON-NLS-2$ 
		}
	}
	
}
