/*
 * Boots the server plug-in once, through its activator inside the platform TestHost builds, and
 * then drives it with real HTTP and HTTPS clients on 127.0.0.1. start() fills the static fields
 * every test shares: the local port the service reports, the report and agent ports read back from
 * the store, the service itself for its failure state, and err, which collects System.err for the
 * audit check. Before startup the agent is switched to TLS and its secure port is aimed at a
 * socket held open, so startup records a port failure while the other connectors serve. Unnumbered
 * tests get JUnit's default order, which sorts before both ordered ones, so restart and stop
 * always run last.
 */
package com.ibm.rational.test.lt.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.rational.test.lt.server.extensibility.IResponseHeaderHandler;
import com.ibm.rational.test.lt.server.impl.DelegateClassloader;
import com.ibm.rational.test.lt.server.impl.RptServerStartupServiceImpl;
import com.ibm.team.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.ConnectException;
import java.net.CookieManager;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.QueryParam;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jetty.util.resource.Resource;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The plug-in started from its activator with the contributions of bundle/plugin.xml, remote access with form
 * login, TLS on the agent too, and the agent's secure port busy. The last two tests restart and stop it.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class ServerJobsTest {

	static {
		System.setProperty("SecurityAuditRequestLogger", "true"); // audit failures printed, read once
	}

	/**
	 * Fed from start() on, once System.err is redirected into it with autoflush; it is never
	 * cleared, so the audit test searches all output so far.
	 */
	static final ByteArrayOutputStream err = new ByteArrayOutputStream();
	/**
	 * Bound to an ephemeral port and kept open for the whole class, so the agent's secure port
	 * preference names a port the plug-in cannot bind.
	 */
	static ServerSocket busy;
	static RptServerStartupServiceImpl service;
	/**
	 * local comes from the running service; report and agent are read back from the store, where
	 * TestHost put free ports before the plug-in started.
	 */
	static int local, report, agent;

	@BeforeAll
	static void start() throws Exception {
		TestHost.startPlatform();
		busy = new ServerSocket(0);
		// These two writes override the free agent secure port TestHost chose, so they must come
		// after startPlatform and before the plug-in starts.
		TestHost.store.setValue(RPTServerBundlePlugin.RPT_AGENT_SERVER_USE_SECURE_COMMUNICATION, true);
		TestHost.store.setValue(RPTServerBundlePlugin.RPT_AGENT_SERVER_PREF_SECURE_PORT, busy.getLocalPort());
		// Redirected before the plug-in starts, so audit lines from startup onward land in err.
		System.setErr(new PrintStream(err, true));
		TestHost.plugin.start(TestHost.server.getBundleContext());
		service = (RptServerStartupServiceImpl) TestHost.plugin.waitForServerService();
		local = service.getLocalWebReportServerPort();
		report = TestHost.store.getInt(RPTServerBundlePlugin.RPT_SERVER_SECURE_PORT);
		agent = TestHost.store.getInt(RPTServerBundlePlugin.RPT_AGENT_SERVER_PREF_UNSECURE_PORT);
	}

	/**
	 * The default HttpClient follows no redirects, so callers see the redirect and its Location
	 * header; passing one client keeps its cookie handler, and so a session, across calls.
	 */
	static HttpResponse<String> get(HttpClient client, String url) throws Exception {
		return client.send(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.ofString());
	}

	static HttpResponse<String> get(String url) throws Exception {
		return get(HttpClient.newHttpClient(), url);
	}

	@Test
	void startsOnFreePortsSkippingTheBusyOne() throws Exception {
		// The local web report port must fall between 7878, the default, and 7887.
		assertTrue(local >= 7878 && local < 7888);
		assertEquals(RptServerStartupServiceImpl.ServiceFailureNature.AGENT_PORT_BINDING_ISSUE_FAILURE, service.getServiceFailureNature());
		// The error names the busy port, e.g. "RPTS1002E_PORTS_CONSUMED: 51234" when busy holds
		// 51234.
		assertEquals("RPTS1002E_PORTS_CONSUMED: " + busy.getLocalPort(), service.getStartupError());
		// The agent's non-secure port still serves the servlet, so the secure port's binding
		// failure leaves the other connectors running.
		assertEquals("hello from /hello", get("http://127.0.0.1:" + agent + "/hello/").body());
	}

	@Test
	void keyStoreCopiedToTheStateLocationNotTheTempFolder() {
		// TestHost pointed java.io.tmpdir at this run's own folder, so the second check sees only
		// this run's temp files.
		assertTrue(new File(TestHost.plugin.getStateLocation().toFile(), "rpt_keystore_v3.jks").isFile());
		assertTrue(!new File(System.getProperty("java.io.tmpdir"), "rpt_keystore_v3.jks").exists());
	}

	@Test
	void delegateLoaderFallsBackWhenTheDelegateFindsNoResource() {
		// A loader with a null parent delegates only to the bootstrap loader, which cannot see
		// bundle/plugin.xml on the class path; a non-null result has to come from
		// DelegateClassloader's own lookup.
		assertNotNull(new DelegateClassloader(new ClassLoader(null) {}).getResource("bundle/plugin.xml"));
	}

	@Test
	void tlsOnTheSecurePort() throws Exception {
		HttpResponse<String> page = get("https://127.0.0.1:" + report + "/example/index.html");
		assertEquals("<p>static</p>\n", page.body());
		assertEquals("max-age=63072000;", page.headers().firstValue("Strict-Transport-Security").get());
	}

	@Test
	void staticFileWithTheGlobalHeaders() throws Exception {
		HttpResponse<String> page = get("http://127.0.0.1:" + local + "/example/index.html");
		assertEquals("nosniff", page.headers().firstValue("X-Content-Type-Options").get());
		assertEquals("1", page.headers().firstValue("X-XSS-Protection").get());
		assertEquals("sameorigin", page.headers().firstValue("X-Frame-Options").get());
		assertEquals("no-cache", page.headers().firstValue("Cache-Control").get()); // the provider's header handler
	}

	@Test
	void traceRefused() throws Exception {
		HttpRequest trace = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + local + "/example/index.html"))
				.method("TRACE", HttpRequest.BodyPublishers.noBody()).build();
		// The body is discarded; only the 405 Method Not Allowed status is checked.
		assertEquals(405, HttpClient.newHttpClient().send(trace, HttpResponse.BodyHandlers.discarding()).statusCode());
	}

	@Test
	void servlet() throws Exception {
		// Hello echoes its context path, so the reply names the mount point /hello.
		assertEquals("hello from /hello", get("http://127.0.0.1:" + local + "/hello/").body());
	}

	@Test
	void jaxRsResourceThroughJerseyConfigLoader() throws Exception {
		HttpResponse<String> greeting = get("http://127.0.0.1:" + local + "/api/greeting?name=bob");
		assertEquals("{\"hello\":\"bob\"}", greeting.body()); // written by the IbmJsonProvider singleton
	}

	@Test
	void webArchive() throws Exception {
		assertEquals("<p>war</p>\n", get("http://127.0.0.1:" + local + "/war.html").body());
	}

	@Test
	void formLoginThenLockoutAfterFailedTries() throws Exception {
		String secure = "https://127.0.0.1:" + report + "/secure/";
		HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
		// Without a session the secure page redirects to the login page; the client's
		// CookieManager then carries the session cookie through the login.
		assertEquals(secure + "login.html", get(client, secure + "report.html").headers().firstValue("Location").get());
		assertEquals(secure + "report.html", login(client, secure, "secret"));
		assertEquals("<p>report</p>\n", get(client, secure + "report.html").body());
		// After one good login, four wrong passwords in a row make even the correct one fail.
		for (int i = 0; i < 4; i++) {
			assertEquals(secure + "login.html?onFailure", login(client, secure, "wrong"));
		}
		assertEquals(secure + "login.html?onFailure", login(client, secure, "secret"));
	}

	/**
	 * Posts the form fields to j_security_check and returns the redirect target: the requested
	 * page on success, login.html?onFailure otherwise. The password is not URL-encoded, so it must
	 * be form-safe.
	 */
	static String login(HttpClient client, String secure, String password) throws Exception {
		HttpRequest post = HttpRequest.newBuilder(URI.create(secure + "j_security_check")).header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString("j_username=alice&j_password=" + password)).build();
		return client.send(post, HttpResponse.BodyHandlers.discarding()).headers().firstValue("Location").get();
	}

	@Test
	void auditLogsRequestsOffTheReportPorts() throws Exception {
		get("http://127.0.0.1:" + agent + "/hello/");
		// Reason after [FAIL], then port, status, client address and path, each after ": ". The
		// 200 shows a request is logged as a failure even when served, if its port is not a report
		// port.
		String line = "[FAIL],Unauthorized port access: " + agent + ": 200: 127.0.0.1: /hello/";
		// Up to 100 polls of 20 ms, about two seconds, since the log entry is written after the
		// response completes.
		for (int i = 0; i < 100 && !err.toString().contains(line); i++) {
			Thread.sleep(20);
		}
		assertTrue(err.toString().contains(line));
		assertTrue(!err.toString().contains(": " + local + ": "));
	}

	@Test
	void fileRefreshServiceRefreshesAFile() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("p");
		project.create(null);
		project.open(null);
		IFile file = project.getFile("f.txt");
		file.create(new ByteArrayInputStream("one".getBytes()), true, null);
		// The file is rewritten behind the workspace's back and its timestamp moved 10 s ahead, so
		// the workspace sees it out of sync even where timestamps are coarse.
		Files.writeString(file.getLocation().toFile().toPath(), "two, changed on disk");
		file.getLocation().toFile().setLastModified(System.currentTimeMillis() + 10000);
		assertTrue(!file.isSynchronized(IResource.DEPTH_ZERO));
		// The path travels as URL-safe Base64 of the workspace path /p/f.txt; 204 means the
		// refresh ran and returned no body.
		String name = Base64.getUrlEncoder().encodeToString("/p/f.txt".getBytes());
		assertEquals(204, get("http://127.0.0.1:" + local + "/refresh/?fileName=" + name).statusCode());
		assertTrue(file.isSynchronized(IResource.DEPTH_ZERO));
	}

	/**
	 * MAX_VALUE - 1 places this after every unordered test and just before stop.
	 */
	@Test
	@Order(Integer.MAX_VALUE - 1)
	void restartWithChangedPreferences() throws Exception {
		// The test expects this switch to serve on the non-secure report port, for which TestHost
		// stored a free port read back below.
		TestHost.store.setValue(RPTServerBundlePlugin.RPT_SERVER_NOTSECURE, true);
		service.restartService(TestHost.plugin.getPreferences());
		TestHost.plugin.waitForServerService();
		int open = TestHost.store.getInt(RPTServerBundlePlugin.RPT_SERVER_NONSECURE_PORT);
		assertEquals("hello from /hello", get("http://127.0.0.1:" + open + "/hello/").body());
	}

	@Test
	@Order(Integer.MAX_VALUE)
	void stop() throws Exception {
		TestHost.plugin.stop(TestHost.server.getBundleContext());
		// After stop nothing listens on the local port, so the connection is refused.
		assertThrows(ConnectException.class, () -> get("http://127.0.0.1:" + local + "/hello/"));
	}

	/**
	 * Contributed header handler; its Cache-Control value is what staticFileWithTheGlobalHeaders
	 * expects on static files.
	 */
	public static class Headers implements IResponseHeaderHandler {
		@Override
		public void doResponseHeaders(HttpServletResponse response, Resource resource, String mime) {
			response.setHeader("Cache-Control", "no-cache");
		}
	}

	public static class Hello extends HttpServlet {
		private static final long serialVersionUID = 1L;

		@Override
		protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			resp.getWriter().print("hello from " + req.getContextPath());
		}
	}

	/**
	 * JAX-RS resource reached at /api/greeting; the returned JSONObject becomes the body, e.g.
	 * name=bob gives {"hello":"bob"}.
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

	public static class War implements IWebArchiveLocator {
		@Override
		public Path getWebArchiveLocation() {
			// Paths.get(URI) resolves a plain file URL; a resource inside a jar would need an open
			// zip file system, so bundle/webapp must be a folder on disk.
			return Paths.get(URI.create(War.class.getResource("/bundle/webapp").toString()));
		}
	}
}
