/*
 * Runs progress reporting against a local RqmServer stub over HTTP and checks the XML returned by
 * a GET on the task URL. It sends one update through ETMLogProgress and then a final update with a
 * result directly through NewRequester, checking both the escaping of message text and the written
 * notes and links.
 */
package com.hcl.products.onetest.gateway.web.api.model.etm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.ibm.rqm.adapter.library.data.ILogResult;
import com.ibm.rqm.adapter.library.data.NewRequester;
import com.ibm.rqm.adapter.library.data.ResultStateEnum;
import com.ibm.rqm.adapter.library.data.ServerInformation;

import stubs.servers.rqm.RqmServer;

class ETMLogProgressTest {

	@Test
	void progressAndResultReachTheServer() throws Exception {
		// The stub knows one user, alice; the requester and read both use her credentials.
		RqmServer server = new RqmServer(Map.of("alice", "secret"), false);
		// Port 0 lets the stub choose a free port, and startHttp returns it so the task URL can be
		// built.
		String task = "http://127.0.0.1:" + server.startHttp(0) + "/qm/tasks/1";
		try {
			NewRequester requester = new NewRequester(new ServerInformation(task, "alice", "secret"));
			new ETMLogProgress(URI.create(task), requester).logProgress(50, "step 1: <login> & checkout");
			// This read must come before the next update, because that update replaces what the
			// task URL returns.
			String progress = read(task);
			ETMLogResult result = new ETMLogResult();
			result.setStatus(ResultStateEnum.PASSED);
			result.setNotes("2 of 2 steps passed");
			result.setLinkContributions(new ArrayList<>(List.of(new ILogResult.LinkContribution("http://127.0.0.1/r/1", "OTS result"))));
			requester.logProgress(task, 100, 200, "done", result, null, null);
			assertEquals("<progress percentage=\"50\" status=\"200\"><property name=\"Status\">step 1: &lt;login&gt; &amp; checkout"
					+ "</property></progress>", progress);
			assertEquals("<progress percentage=\"100\" status=\"200\"><message>done</message><result state=\"PASSED\"><notes>2 of 2 steps"
					+ " passed</notes><link href=\"http://127.0.0.1/r/1\">OTS result</link></result></progress>", read(task));
		} finally {
			// Stops the stub even when an assertion fails, so its port is released.
			server.stop();
		}
	}

	/**
	 * Fetches the URL with Basic credentials for alice and returns the body as a string.
	 */
	static String read(String url) throws Exception {
		return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url)).header("Authorization",
				"Basic " + Base64.getEncoder().encodeToString("alice:secret".getBytes())).build(),
				HttpResponse.BodyHandlers.ofString()).body();
	}
}
