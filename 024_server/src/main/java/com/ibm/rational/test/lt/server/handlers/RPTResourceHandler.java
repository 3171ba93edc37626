package com.ibm.rational.test.lt.server.handlers;

import com.ibm.rational.test.lt.server.extensibility.IResponseHeaderHandler;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.handler.ResourceHandler;
import org.eclipse.jetty.util.resource.Resource;

/**
 * Jetty resource handler with 2 added features: - onetest mount points and - non-directory-listed resources
 */
public class RPTResourceHandler extends ResourceHandler {


	private final List<String> aliases;
	private final List<Integer> authorizedPortListForReports;
	private int currentRequestedPort;
	private IResponseHeaderHandler responseHandler;

	private final static String X_Frame_Options = "X-Frame-Options";

	public RPTResourceHandler(List<String> aliases, IResponseHeaderHandler reponseHandler,
			List<Integer> authorizedPortListForReports) {
		this.aliases = aliases;
		this.responseHandler = reponseHandler;
		this.authorizedPortListForReports = authorizedPortListForReports;
		setDirectoriesListed(false);
	}

	/**
	 * Runs before the stock handler: TRACE is refused with 405 and X-Frame-Options defaults to
	 * sameorigin unless already set.
	 */
	@Override
	public void handle(String target, Request baseRequest, HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {
	
		if("TRACE".equalsIgnoreCase(baseRequest.getMethod())) {
			response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
			baseRequest.setHandled(true);
			return;
		}
				
		if(response.getHeaders(RPTResourceHandler.X_Frame_Options).isEmpty()) {
			response.addHeader(RPTResourceHandler.X_Frame_Options, "sameorigin");
		}
			
		// Read before super.handle, so the extra headers are applied only when this handler, not
		// an earlier one, took the request.
		boolean bHandled = baseRequest.isHandled();
		// Stored in a field for getResource, which has no access to the request; one handler
		// instance shared by concurrent requests on different ports can see another request's
		// port.
		currentRequestedPort=baseRequest.getLocalPort();
		super.handle(target, baseRequest, request, response);
		if(! bHandled && responseHandler != null) {
			Resource resource = getResource(request.toString());
			// The mime type is looked up from the resolved resource first, then from the request
			// path info.
			String mime = (resource == null) ? null : getMimeTypes().getMimeByExtension(resource.toString());
			if(mime == null)
				mime = getMimeTypes().getMimeByExtension(request.getPathInfo());
			responseHandler.doResponseHeaders(response,resource,mime);
		} 
	}

	/**
	 * Dots in an alias become slashes, so alias "a.b" matches paths starting with "/a/b"; the
	 * first matching alias in list order wins and null means no match.
	 */
	protected String getValidAlias(String path, List<String> aliases) {

		//Normalize path - We remove trailing / at the end
		if(path.endsWith("/")) {
			path = path.substring(0,path.length() - 1);
		}

		String validAlias = null;

		for(Iterator<String> i = aliases.iterator(); i.hasNext();) {
			String alias = i.next();

			// The first alias that prefixes the path wins
			boolean startsWithThisAlias = path.startsWith("/" + alias.replace(".", "/"));
			if(startsWithThisAlias) {
					validAlias = "/" + alias.replace(".", "/");
					break;
			}
		}
		return validAlias;
	}

	@Override
	public Resource getResource(String path) {

		// A null port list allows every port; otherwise requests on unlisted ports resolve to no
		// resource.
		if(authorizedPortListForReports != null && ! authorizedPortListForReports.contains(currentRequestedPort)) {
			return null;
		}

		String validAlias = getValidAlias(path, aliases);
		if(validAlias != null) {
			// The alias prefix is stripped, so "/a/b/x.html" under alias "a.b" is looked up as
			// "/x.html".
			return super.getResource(path.substring(validAlias.length()));
		} else {
			return null;
		}
	}

}
