package com.ibm.rational.test.lt.server.extensibility;

import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.util.resource.Resource;

/**
 * Lets a host add headers after a static resource has been served; resource and mime type may both
 * be null.
 */
public interface IResponseHeaderHandler {
	
	
	public void doResponseHeaders(HttpServletResponse response, Resource resource, String mimeTypes);

}
