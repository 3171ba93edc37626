/*
 * Runs a Jersey application inside the JDK's HTTP server on a free loopback port, with a notes
 * resource and the two serialization providers. Posted notes are read from the body through the
 * deserializer provider, kept in a static list and written back through the representation
 * provider. A GET returns the most recent note. main sends six requests in order, two posts, three
 * reads and a malformed post, and prints each status, Content-Type and body. The reads come after
 * the posts, so the list is never empty when GET runs.
 */
package com.hcl.products.suite.examples.jaxrs;

import com.hcl.products.onetest.serialization.jaxrs.providers.DeserializerProvider;
import com.hcl.products.onetest.serialization.jaxrs.providers.RepresentationProvider;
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
import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.ext.RuntimeDelegate;

import org.glassfish.jersey.server.ResourceConfig;

/** A Jersey application on 127.0.0.1 that writes and reads notes through the 010_jaxrs providers. */
public class JaxrsExample {

	/**
	 * The type is named "Note", the same as the root element of the XML body posted below.
	 */
	@SerializableType("Note")
	public static class Note {
		public String title;
		public int stars;
	}

	@Path("notes")
	public static class Notes {
		/**
		 * Static because Jersey makes a new resource instance per request by default, so an
		 * instance field would not keep notes between calls.
		 */
		static final List<Note> NOTES = new ArrayList<>();

		@POST
		@Representation(Note.class)
		public Note add(@Deserializer Note note) {
			NOTES.add(note);
			return note;
		}

		@GET
		@Representation(value = Note.class, typedRoot = true)
		public Note last() {
			// Returns the last note added; an empty list would throw IndexOutOfBoundsException
			// here.
			return NOTES.get(NOTES.size() - 1);
		}
	}

	public static void main(String[] args) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// RuntimeDelegate hands the configuration to Jersey, which builds an HttpHandler that the
		// JDK server can mount at the root.
		server.createContext("/", RuntimeDelegate.getInstance().createEndpoint(
				new ResourceConfig(Notes.class, RepresentationProvider.class, DeserializerProvider.class), HttpHandler.class));
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/notes";
		try {
			call("POST /notes (JSON body)", HttpRequest.newBuilder(URI.create(base + "?f=json"))
					.header("Content-Type", "application/json")
					.POST(HttpRequest.BodyPublishers.ofString("{\"title\":\"Read the providers\",\"stars\":4}")));
			call("POST /notes (XML body)", HttpRequest.newBuilder(URI.create(base + "?f=xml"))
					.header("Content-Type", "application/xml")
					.POST(HttpRequest.BodyPublishers.ofString("<Note><title>Run the example</title><stars>5</stars></Note>")));
			call("GET /notes?f=json", HttpRequest.newBuilder(URI.create(base + "?f=json")));
			call("GET /notes?f=xml", HttpRequest.newBuilder(URI.create(base + "?f=xml")));
			call("GET /notes?f=json&i", HttpRequest.newBuilder(URI.create(base + "?f=json&i")));
			// The body is truncated JSON, sent without an f parameter, so the response shows how
			// the deserializer reports a parse failure.
			call("POST /notes (bad body)", HttpRequest.newBuilder(URI.create(base))
					.header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString("{\"title\":")));
		} finally {
			server.stop(0);
		}
	}

	/**
	 * Sends the request and reads the body as a string; a missing Content-Type header prints as
	 * empty text.
	 */
	private static void call(String what, HttpRequest.Builder request) throws Exception {
		HttpResponse<String> response = HttpClient.newHttpClient().send(request.build(),
				HttpResponse.BodyHandlers.ofString());
		System.out.println(what + " -> " + response.statusCode() + " "
				+ response.headers().firstValue("Content-Type").orElse("") + "\n" + response.body());
	}
}
