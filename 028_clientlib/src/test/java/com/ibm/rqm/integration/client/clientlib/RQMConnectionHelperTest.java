/*
 * Runs RQMConnectionHelper against an RqmServer over plain http and over https with certificates
 * generated once per class. Each test logs in and then makes static calls that carry no session,
 * so the helper must keep the login between calls. Each test starts its own server on a free port
 * and stops it afterwards.
 */
package com.ibm.rqm.integration.client.clientlib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.servers.rqm.RqmServer;

class RQMConnectionHelperTest {

	@TempDir
	static Path dir;
	static Path serverKeys;
	static Path aliceCert;
	RqmServer server;

	@BeforeAll
	static void keys() throws Exception {
		serverKeys = dir.resolve("server.p12");
		RqmServer.generateKeyStore(serverKeys, "CN=127.0.0.1", "changeit");
		// The client checks the server certificate against the JVM's trust store: trust the stand-in's.
		System.setProperty("javax.net.ssl.trustStore", serverKeys.toString());
		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
		// This is alice's client certificate, with its own password, used only by
		// certificateLogin.
		aliceCert = dir.resolve("alice.p12");
		RqmServer.generateKeyStore(aliceCert, "CN=alice", "certpw");
	}

	@AfterEach
	void stop() {
		// server is still null when a test fails before it starts one.
		if (server != null) {
			server.stop();
		}
	}

	/**
	 * basic selects basic authentication on the server instead of form login. Port 0 lets the
	 * server pick a free port, and the start call returns that port for the URL.
	 */
	private String start(boolean basic, boolean https) throws Exception {
		server = new RqmServer(Map.of("alice", "secret"), basic);
		return https ? "https://127.0.0.1:" + server.startHttps(0, serverKeys, "changeit") + "/qm"
				: "http://127.0.0.1:" + server.startHttp(0) + "/qm";
	}

	/**
	 * Shows that a PUT body comes back under RQM_RESPONSE_MESSAGE and that a file POST returns 201
	 * with the new resource's Location in the map. After the delete, the error message starts with
	 * the method and status, for example "GET [404]".
	 */
	@Test
	void formLoginThenPutGetPostFileDelete() throws Exception {
		String qm = start(false, true);
		RQMConnectionHelper.login(new URL(qm), "alice", "secret");
		RQMConnectionHelper.putToServer(new URL(qm + "/testcase/1"), "<testcase>one</testcase>");
		assertEquals("<testcase>one</testcase>", RQMConnectionHelper.getFromServer(new URL(qm + "/testcase/1")).get(RQMConnectionHelper.RQM_RESPONSE_MESSAGE));

		Path file = Files.writeString(dir.resolve("log.txt"), "run log");
		Map posted = RQMConnectionHelper.postFileToServer(new URL(qm + "/attachment"), file.toFile());
		assertEquals(201, posted.get(RQMConnectionHelper.RQM_RESPONSE_CODE));
		URL created = new URL((String) posted.get("Location"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		RQMConnectionHelper.getResourceFromServer(created, out);
		assertEquals("run log", out.toString());

		assertEquals(200, RQMConnectionHelper.deleteFromServer(created).get(RQMConnectionHelper.RQM_RESPONSE_CODE));
		assertTrue(assertThrows(RQMProtocolException.class, () -> RQMConnectionHelper.getFromServer(created)).getMessage().startsWith("GET [404]"));
	}

	@Test
	void untrustedServerCertificateIsRefused() throws Exception {
		server = new RqmServer(Map.of("alice", "secret"), false);
		// This key store is not the one set as the JVM trust store, so the TLS handshake during
		// login must fail.
		String qm = "https://127.0.0.1:" + server.startHttps(0, dir.resolve("untrusted.p12"), "changeit") + "/qm";
		assertThrows(SSLHandshakeException.class, () -> RQMConnectionHelper.login(new URL(qm), "alice", "secret"));
	}

	@Test
	void nonAsciiPasswordLogsIn() throws Exception {
		// The é in the password has to reach the server unchanged for the credentials to match.
		server = new RqmServer(Map.of("alice", "s\u00e9cret"), false);
		String qm = "http://127.0.0.1:" + server.startHttp(0) + "/qm";
		RQMConnectionHelper.login(new URL(qm), "alice", "s\u00e9cret");
		assertEquals("alice", RQMConnectionHelper.getFromServer(new URL(qm + "/authenticated/identity")).get(RQMConnectionHelper.RQM_RESPONSE_MESSAGE));
	}

	@Test
	void wrongPasswordIsRefused() throws Exception {
		String qm = start(false, false);
		assertTrue(assertThrows(RQMProtocolException.class, () -> RQMConnectionHelper.login(new URL(qm), "alice", "wrong")).getMessage().startsWith("Unable to log into server: 401"));
	}

	@Test
	void basicLogin() throws Exception {
		String qm = start(true, false);
		RQMConnectionHelper.login(new URL(qm), "alice", "secret");
		// Basic login is checked through a POST that must return 201.
		assertEquals(201, RQMConnectionHelper.postToServer(new URL(qm + "/result"), "<result/>").get(RQMConnectionHelper.RQM_RESPONSE_CODE));
	}

	@Test
	void certificateLogin() throws Exception {
		String qm = start(false, true);
		// Certificate login: the auth type is "SSLCERT" and the certificate path and password are
		// passed in the seventh and eighth arguments. The server then reports the certificate's
		// CN, alice, as the identity.
		RQMConnectionHelper.login(new URL(qm), null, null, "SSLCERT", null, null, aliceCert.toString(), "certpw", null, null, null, null);
		assertEquals("alice", RQMConnectionHelper.getFromServer(new URL(qm + "/authenticated/identity")).get(RQMConnectionHelper.RQM_RESPONSE_MESSAGE));
	}

	@Test
	void smartCardNeedsWindowsCertificateStore() throws Exception {
		String qm = start(false, false);
		// Smart card login over http with the alias "alice" must end in a 401 login failure and
		// not in some other exception.
		assertTrue(assertThrows(RQMProtocolException.class,
				() -> RQMConnectionHelper.login(new URL(qm), null, null, "SMARTCARD", null, "alice", null, null, null, null, null, null)).getMessage().startsWith("Unable to log into server: 401"));
	}

	@Test
	void expiredSessionLogsInAgain() throws Exception {
		String qm = start(false, false);
		RQMConnectionHelper.login(new URL(qm), "alice", "secret");
		int port = new URL(qm).getPort();
		// Restarting the server on the same port discards its sessions, so the GET only succeeds
		// if the helper logs in again with the credentials it kept.
		server.stop();
		server = new RqmServer(Map.of("alice", "secret"), false);
		server.startHttp(port);
		assertEquals("alice", RQMConnectionHelper.getFromServer(new URL(qm + "/authenticated/identity")).get(RQMConnectionHelper.RQM_RESPONSE_MESSAGE));
	}

	@Test
	void queryParametersAreAddedToTheUrl() throws Exception {
		String qm = start(false, false);
		RQMConnectionHelper.login(new URL(qm), "alice", "secret");
		// The extra "b=2&c" is appended to the existing "?a=1" with '&', and the resulting 404
		// message ends with the full URL.
		RQMProtocolException e = assertThrows(RQMProtocolException.class, () -> RQMConnectionHelper.getFromServer(new URL(qm + "/missing?a=1"), "b=2&c"));
		assertTrue(e.getMessage().endsWith("/qm/missing?a=1&b=2&c"), e.getMessage());
	}
}
