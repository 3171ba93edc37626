/*
 * Assembles the server's handler chain by hand on a bare Jetty server: a global handler list with
 * a request-log handler using SecurityAuditRequestLogger ahead of an RPTResourceHandler over a
 * temp folder, on two ephemeral connectors of 127.0.0.1. One list of authorized ports is shared by
 * the resource handler and the logger and filled after start, once the first connector's port is
 * known. Audit output is captured from System.err and polled, because the request log runs after
 * the response. The filter test starts a second server of its own and stops it in finally.
 */
package com.ibm.rational.test.lt.server.handlers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.rational.test.lt.server.impl.RPTGlobalHandlerList;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.RequestLogHandler;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The server's handler chain as RptServerStartupServiceImpl builds it (global headers, audit log,
 * resource handler) on two ports of 127.0.0.1, only the first one authorized for the resources.
 */
class ServerHandlersTest {

	static {
		System.setProperty("SecurityAuditRequestLogger", "true"); // audit failures printed, read once
	}

	static final ByteArrayOutputStream err = new ByteArrayOutputStream();
	/**
	 * The same instance goes to the resource handler and the logger, so a port added after start
	 * is seen by both; only port is ever added.
	 */
	static final List<Integer> authorized = new ArrayList<>();
	static Server server;
	static int port, otherPort;

	@BeforeAll
	static void start(@TempDir Path dir) throws Exception {
		System.setErr(new PrintStream(err, true));
		Files.writeString(dir.resolve("hello.txt"), "hello");
		server = new Server();
		HttpConfiguration config = new HttpConfiguration();
		// Both connectors share one HttpConfiguration and, with no port set, bind ephemeral ports
		// at start.
		server.setConnectors(new Connector[] { connector(config), connector(config) });
		// Alias list: the tests reach hello.txt as /reports/web/hello.txt.
		RPTResourceHandler resources = new RPTResourceHandler(List.of("reports.web"), null, authorized);
		resources.setResourceBase(dir.toString());
		RequestLogHandler audit = new RequestLogHandler();
		audit.setRequestLog(new SecurityAuditRequestLogger(authorized));
		RPTGlobalHandlerList root = new RPTGlobalHandlerList();
		root.addHandler(audit);
		root.addHandler(resources);
		server.setHandler(root);
		server.start();
		port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		otherPort = ((ServerConnector) server.getConnectors()[1]).getLocalPort();
		// A request arriving before this line would find no authorized port.
		authorized.add(port);
	}

	static ServerConnector connector(HttpConfiguration config) {
		ServerConnector connector = new ServerConnector(server, new HttpConnectionFactory(config));
		connector.setHost("127.0.0.1");
		return connector;
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop();
	}

	static HttpURLConnection call(String method, int port, String path) throws IOException {
		// openConnection sends nothing; the request goes out when the caller asks for the response
		// code.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
		c.setRequestMethod(method);
		return c;
	}

	@Test
	void refusesOptions() throws Exception {
		assertEquals(405, call("OPTIONS", port, "/reports/web/hello.txt").getResponseCode());
	}

	@Test
	void servesOnlyAliasesOnAuthorizedPorts() throws Exception {
		// The alias path is 404 on the unauthorized port, and the file's plain path is 404 even on
		// the authorized one.
		assertEquals(404, call("GET", otherPort, "/reports/web/hello.txt").getResponseCode());
		assertEquals(404, call("GET", port, "/hello.txt").getResponseCode());
	}

	@Test
	void auditOnAuthorizedPortAppliesFiltersInOrder() throws Exception {
		// The logger's own port list; the agent port is added once bound, so it counts as
		// authorized for this logger.
		List<Integer> agentPorts = new ArrayList<>();
		SecurityAuditRequestLogger log = new SecurityAuditRequestLogger(agentPorts);
		// Filters apply in the order added and the first to reject a request gives the logged
		// reason: /x fails the URL pattern, /agent/a passes it but lacks the header, and /agent/b
		// passes both and is not logged.
		log.addFilter(new SecurityAuditRequestLogger.UrlPatternFilter("/agent/.*", "Not an agent path", List.of()));
		log.addFilter(new SecurityAuditRequestLogger.HeaderFilter("X-Agent", "rpt", "No agent header", List.of()));
		Server agent = new Server();
		ServerConnector connector = new ServerConnector(agent);
		connector.setHost("127.0.0.1");
		agent.addConnector(connector);
		// The server has no handler, so every request gets the 404 seen in the expected lines.
		agent.setRequestLog(log);
		agent.start();
		int agentPort = connector.getLocalPort();
		agentPorts.add(agentPort);
		try {
			call("GET", agentPort, "/x").getResponseCode();
			assertTrue(awaitErr("[FAIL],Not an agent path: " + agentPort + ": 404: 127.0.0.1: /x"));
			call("GET", agentPort, "/agent/a").getResponseCode();
			assertTrue(awaitErr("[FAIL],No agent header: " + agentPort + ": 404: 127.0.0.1: /agent/a"));
			HttpURLConnection c = call("GET", agentPort, "/agent/b");
			c.setRequestProperty("X-Agent", "rpt");
			c.getResponseCode();
			call("GET", agentPort, "/y").getResponseCode(); // logged after /agent/b
			assertTrue(awaitErr("[FAIL],Not an agent path: " + agentPort + ": 404: 127.0.0.1: /y"));
			assertFalse(err.toString().contains("/agent/b"));
		} finally {
			agent.stop();
		}
	}

	/** The request log runs once the response is complete, so the client may see it first. */
	static boolean awaitErr(String text) throws InterruptedException {
		// Up to 100 polls of 20 ms, about two seconds; the final check gives the result either
		// way.
		for (int i = 0; i < 100 && !err.toString().contains(text); i++) {
			Thread.sleep(20);
		}
		return err.toString().contains(text);
	}
}
