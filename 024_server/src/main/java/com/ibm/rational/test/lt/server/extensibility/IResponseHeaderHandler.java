package com.ibm.rational.test.lt.server.extensibility;

import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.util.resource.Resource;

/**
 * Lets a host add headers to each static file its resource provider serves, before the file is sent;
 * the mime type may be null.
 */
public interface IResponseHeaderHandler {
	
	
	public void doResponseHeaders(HttpServletResponse response, Resource resource, String mimeTypes);

}
