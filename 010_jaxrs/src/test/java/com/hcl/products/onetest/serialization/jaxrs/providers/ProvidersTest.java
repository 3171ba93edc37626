/*
 * Runs an in-process HTTP server that hosts the Echo resource together with RepresentationProvider
 * and DeserializerProvider, then posts JSON to it over real HTTP and checks the replies. start
 * builds the server once before all tests and stop shuts it down after them, so both tests share
 * one server, and post reads the port from it.
 */
package com.hcl.products.onetest.serialization.jaxrs.providers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hcl.test.serialization.spec.annotation.Deserializer;
import com.hcl.test.serialization.spec.annotation.Representation;
import com.hcl.test.serialization.spec.annotation.SerializableType;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.ext.RuntimeDelegate;

import org.glassfish.jersey.server.ResourceConfig;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ProvidersTest {

	@SerializableType
	public static class Greeting {
		public String name;
	}

	@Path("echo")
	public static class Echo {
		@POST
		@Representation(Greeting.class)
		public Greeting echo(@Deserializer Greeting greeting) {
			return greeting;
		}
	}

	static HttpServer server;

	@BeforeAll
	static void start() throws Exception {
		// Port 0 lets the system pick a free port on the loopback address, so runs never clash; a
		// backlog of 0 takes the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", RuntimeDelegate.getInstance().createEndpoint(
				new ResourceConfig(Echo.class, RepresentationProvider.class, DeserializerProvider.class), HttpHandler.class));
		server.start();
	}

	@AfterAll
	static void stop() {
		server.stop(0);
	}

	/**
	 * Every request is sent as application/json, and the query string is appended after /echo, so
	 * "?f=xml" reaches the resource as a query parameter.
	 */
	static HttpResponse<String> post(String query, String body) throws Exception {
		URI uri = URI.create("http://127.0.0.1:" + server.getAddress().getPort() + "/echo" + query);
		HttpRequest request = HttpRequest.newBuilder(uri).header("Content-Type", "application/json")
				.POST(HttpRequest.BodyPublishers.ofString(body)).build();
		return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
	}

	@Test
	void readsJsonBodyAndWritesXmlWhenAsked() throws Exception {
		HttpResponse<String> response = post("?f=xml", "{\"name\":\"Ada\"}");
		assertEquals("application/xml", response.headers().firstValue("Content-Type").get());
		assertEquals("<Greeting><name>Ada</name></Greeting>", response.body());
	}

	@Test
	void truncatedBodyIsBadRequestAndEmptyBodyIsNull() throws Exception {
		HttpResponse<String> response = post("", "{\"name\":");
		assertEquals(400, response.statusCode());
		assertTrue(response.body().startsWith("Unexpected end-of-input"), response.body());
		// An empty body deserializes to null and echo returns it, and a null result from a
		// resource method is answered with 204 No Content.
		assertEquals(204, post("", "").statusCode());
	}
}
