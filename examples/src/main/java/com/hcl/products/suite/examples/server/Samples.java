package com.hcl.products.suite.examples.server;

import com.ibm.rational.test.lt.server.IWebArchiveLocator;
import com.ibm.rational.test.lt.server.extensibility.IResponseHeaderHandler;
import com.ibm.team.json.JSONObject;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.QueryParam;

import org.eclipse.jetty.util.resource.Resource;

/** The example bundle's classes named in its plugin.xml (bundle/plugin.xml beside this package's resources). */
public class Samples {

	/** A servlet ({@code Service} element). */
	public static class Hello extends HttpServlet {
		private static final long serialVersionUID = 1L;

		@Override
		protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			resp.setContentType("text/plain");
			// The context path tells which registration answered.
			resp.getWriter().print("hello from " + req.getContextPath() + " on port " + req.getLocalPort());
		}
	}

	/**
	 * A JAX-RS resource ({@code Application} element, {@code class} child); the server's IbmJsonProvider, made once
	 * by the registry ({@code singleton} child), writes its answer.
	 */
	@javax.ws.rs.Path("greeting")
	public static class Greeting {
		@GET
		public JSONObject greet(@QueryParam("name") String name) {
			JSONObject greeting = new JSONObject();
			greeting.put("hello", name);
			return greeting;
		}
	}

	/** The header handler of the static files ({@code responsHeaderHandler} attribute). */
	public static class Headers implements IResponseHeaderHandler {
		@Override
		public void doResponseHeaders(HttpServletResponse response, Resource resource, String mime) {
			System.out.println("header handler: " + resource + " (" + mime + ")");
			// Every static file served through this handler is marked not to be cached.
			response.setHeader("Cache-Control", "no-cache");
		}
	}

	/** Where the web archive is ({@code WebArchive} element): the exploded webapp beside the bundle's files. */
	public static class War implements IWebArchiveLocator {
		@Override
		public Path getWebArchiveLocation() {
			try {
				// Paths.get works for a file: URI, that is when these classes are in a directory.
				// A resource inside a jar has a jar: URI, which needs a zip file system opened
				// first. A missing resource makes getResource return null and this line throw.
				return Paths.get(Samples.class.getResource("bundle/webapp").toURI());
			} catch (URISyntaxException e) {
				return null;
			}
		}
	}
}
