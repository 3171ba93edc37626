/*
 * Starts the server plugin on a test platform with ANALYTICS_PORT naming a web context on a free
 * port with one user. It then checks that this port answers 401 with no credentials or wrong ones
 * and serves the page with the right ones. The loopback port serves the page with no login.
 */
package com.ibm.rational.test.lt.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Base64;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/** Basic authentication on a "web" context: ANALYTICS_PORT with a user (read once per JVM; this class has its own). */
class BasicAuthTest {

	@AfterAll
	static void stop() throws Exception {
		// Stops the plugin that the test started, using the same bundle context.
		TestHost.plugin.stop(TestHost.server.getBundleContext());
	}

	@Test
	void basicAuthOnTheWebContext() throws Exception {
		TestHost.startPlatform();
		int port = TestHost.store.getInt(RPTServerBundlePlugin.RPT_SERVER_NONSECURE_PORT); // a free one
		// Scheme, user name, password and port, separated by colons.
		System.setProperty("ANALYTICS_PORT", "http:bob:pw:" + port);
		TestHost.plugin.start(TestHost.server.getBundleContext());
		int local = TestHost.plugin.waitForServerService().getLocalWebReportServerPort();
		assertEquals(401, get(port, null).statusCode());
		assertEquals(401, get(port, "bob:wrong").statusCode());
		assertEquals("hello from /web", get(port, "bob:pw").body());
		assertEquals("hello from /web", get(local, null).body()); // the loopback port needs no login
	}

	static HttpResponse<String> get(int port, String user) throws Exception {
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/web/"));
		if (user != null) {
			// Basic credentials are 'user:password' encoded in Base64, as HTTP Basic
			// authentication requires.
			request.header("Authorization", "Basic " + Base64.getEncoder().encodeToString(user.getBytes()));
		}
		return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
	}
}
