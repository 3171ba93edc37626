/*
 * Exercises each RQMConnectionHelper call once against a live server and prints every status code.
 * After the login, the later calls pass only URLs, so they rely on the session the helper keeps.
 */
package com.hcl.products.suite.examples.clientlib;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;

import com.ibm.rqm.integration.client.clientlib.RQMConnectionHelper;
import com.ibm.rqm.integration.client.clientlib.RQMProtocolException;

/**
 * Logs in to a test-management server, PUTs a resource and GETs it back, POSTs a file, reads and
 * DELETEs it, then tries a wrong password. Arguments: server URL, user, password.
 */
public class ClientlibExample {

	public static void main(String[] args) throws Exception {
		// Arguments are optional and read by position; a missing one falls back to a local
		// default.
		String qm = args.length > 0 ? args[0] : "https://127.0.0.1:9443/qm";
		String user = args.length > 1 ? args[1] : "alice";
		String password = args.length > 2 ? args[2] : "secret";

		RQMConnectionHelper.login(new URL(qm), user, password);
		System.out.println("logged in to " + qm + " as " + user);

		URL testCase = new URL(qm + "/resources/testcase/example-1");
		Map put = RQMConnectionHelper.putToServer(testCase, "<testcase><title>Example</title></testcase>");
		System.out.println("PUT " + testCase + " -> " + put.get(RQMConnectionHelper.RQM_RESPONSE_CODE));
		Map get = RQMConnectionHelper.getFromServer(testCase);
		System.out.println("GET " + testCase + " -> " + get.get(RQMConnectionHelper.RQM_RESPONSE_CODE) + " " + get.get(RQMConnectionHelper.RQM_RESPONSE_MESSAGE));

		// The temporary file is deleted when the JVM exits.
		File file = File.createTempFile("result", ".txt");
		file.deleteOnExit();
		Files.writeString(file.toPath(), "test run log: 12 steps");
		Map posted = RQMConnectionHelper.postFileToServer(new URL(qm + "/resources/attachment"), file);
		// The response map also carries the Location header, which names the attachment that the
		// POST created.
		URL attachment = new URL((String) posted.get("Location"));
		System.out.println("POST " + file.getName() + " -> " + posted.get(RQMConnectionHelper.RQM_RESPONSE_CODE) + " " + attachment);
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		Map read = RQMConnectionHelper.getResourceFromServer(attachment, content);
		System.out.println("GET " + attachment + " -> " + read.get(RQMConnectionHelper.RQM_RESPONSE_CODE) + " " + content);
		System.out.println("DELETE " + attachment + " -> " + RQMConnectionHelper.deleteFromServer(attachment).get(RQMConnectionHelper.RQM_RESPONSE_CODE));
		// After the DELETE, this GET is expected to fail, and the RQMProtocolException message
		// shows the method and status.
		try {
			RQMConnectionHelper.getFromServer(attachment);
		} catch (RQMProtocolException e) {
			System.out.println("GET " + attachment + " -> " + e.getMessage());
		}

		try {
			// A second login with the password changed must be refused with RQMProtocolException;
			// if it is accepted, that is printed instead.
			RQMConnectionHelper.login(new URL(qm), user, password + "-wrong");
			System.out.println("wrong password accepted");
		} catch (RQMProtocolException e) {
			System.out.println("wrong password refused: " + e.getMessage());
		}
	}
}
