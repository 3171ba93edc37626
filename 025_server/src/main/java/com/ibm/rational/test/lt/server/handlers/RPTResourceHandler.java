package com.ibm.rational.test.lt.server.handlers;

import com.ibm.rational.test.lt.server.extensibility.IResponseHeaderHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.http.HttpContent;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.ResourceService;
import org.eclipse.jetty.server.handler.ResourceHandler;
import org.eclipse.jetty.util.resource.Resource;

// a simple subclass of ResourceHandler to enforce an allowed list of aliases (instead of any alias), to disable directory listing,
// and also to only add an x-frame-options header if none has been added already.
public class RPTResourceHandler extends ResourceHandler {
	
	private final List<String> aliases;
	private final List<Integer> authorizedPortListForReports; // if null then no port check is done
	/**
	 * The port is kept per thread because getResource has no request argument; it is set before
	 * super.handle and removed in finally so a pooled thread never carries a stale port into
	 * another request.
	 */
	private final ThreadLocal<Integer> currentRequestedPort = new ThreadLocal<>();
	private static final String X_Frame_Options = "X-Frame-Options"; //$NON-NLS-1$

	
	public RPTResourceHandler(List<String> aliases, IResponseHeaderHandler reponseHandler, List<Integer> authorizedPortListForReports) {
		// set up as ResourceHandler() sets up its own service (what is not found is left to the next handler,
		// .svgz is gzip encoded); it also hands each file this handler serves to the response header handler
		// as its headers are put, before its content is sent
		super(new ResourceService() {
			@Override
			protected void notFound(HttpServletRequest request, HttpServletResponse response) {
			}

			@Override
			protected void putHeaders(HttpServletResponse response, HttpContent content, long contentLength) {
				super.putHeaders(response, content, contentLength);
				if (reponseHandler != null) {
					reponseHandler.doResponseHeaders(response, content.getResource(), content.getContentTypeValue());
				}
			}
		});
		setGzipEquivalentFileExtensions(new ArrayList<>(List.of(".svgz"))); //$NON-NLS-1$
		this.aliases = aliases;
		this.authorizedPortListForReports=authorizedPortListForReports;
		setDirectoriesListed(false);
	}
	
	@Override
	public void handle(String target, Request baseRequest, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		// TRACE and OPTIONS are refused with 405 and marked handled, so no later handler serves
		// them.
		if ("TRACE".equalsIgnoreCase(baseRequest.getMethod()) || "OPTIONS".equalsIgnoreCase(baseRequest.getMethod())){ //$NON-NLS-1$ //$NON-NLS-2$
			response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
			baseRequest.setHandled(true);
			return;
		}
		// Only added when absent, so a value set by an earlier handler wins.
		if (response.getHeaders(X_Frame_Options).isEmpty()) {
			// if no X-frame-options header has been added by other resource handlers, then add one
			response.addHeader(X_Frame_Options, "sameorigin"); //$NON-NLS-1$
		}

		currentRequestedPort.set(baseRequest.getLocalPort());
		try {
			super.handle(target, baseRequest, request, response);
		} finally {
			currentRequestedPort.remove();
		}
		
	}

	protected String getValidAlias(String path, List<String> aliases) {
		// One trailing slash is dropped so "/a/b/" still matches the alias "a/b".
		if (path.endsWith("/")) { //$NON-NLS-1$
			path = path.substring(0, path.length() - 1);
		}
		String validAlias = null;
		for (String alias : aliases) {
			// An alias with dots is matched as path segments, e.g. alias "a.b" matches "/a/b/x";
			// the first matching alias in list order wins, and no match returns null.
			if (path.startsWith("/" + alias.replace(".", "/"))) { //$NON-NLS-1$ //$NON-NLS-2$
				validAlias = "/" + alias.replace(".", "/"); //$NON-NLS-1$ //$NON-NLS-2$
				break;
			}
		}
		return validAlias;
	}

	@Override
	public Resource getResource(String path) {
		//intercept ResourceHandler.handle() before the request is served, to see if we have to serve it or not
		//only block if the port on which the request is done is not authorized to reach this resource (and if said port check is actually requested)
		if (authorizedPortListForReports != null && !authorizedPortListForReports.contains(currentRequestedPort.get())) {
			return null;
		}
		String validAlias = getValidAlias(path, aliases);
		if (validAlias != null) {
			try {
				// The alias prefix is stripped before delegating, e.g. "/a/b/x.html" with alias
				// "a.b" resolves "/x.html" under the base resource.
				return super.getResource(path.substring(validAlias.length()));
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}
	
}
