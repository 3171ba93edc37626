/*
 * Starts a Spring Boot context whose auto-configuration builds the asset, changes and storage
 * clients and an assets-update stream listener. All three clients point at one local HTTP server
 * through simple discovery instances. The server stores each request's method and URI in request
 * and its content type and body in body, and it answers with whatever is in reply. Each test
 * therefore sets reply, calls a client, and inspects request and body. The listener bean appends
 * every event to events, which the stream test fills through the test binder's input destination.
 */
package com.hcl.products.onetest.tam.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hcl.onetest.common.diff.model.Patch;
import com.hcl.products.onetest.tam.client.stream.IAssetsUpdateListener;
import com.hcl.products.onetest.tam.model.AssetType;
import com.hcl.products.onetest.tam.model.FolderResource;
import com.hcl.products.onetest.tam.model.stream.AssetsUpdateData;
import com.hcl.products.onetest.tam.model.stream.AssetsUpdatedEvent;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.cloud.stream.binder.test.InputDestination;
import org.springframework.cloud.stream.binder.test.TestChannelBinderConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;
import org.springframework.messaging.support.MessageBuilder;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/** The asset and changes clients as the auto-configuration makes them, against a local TAM server; and one stream listener. */
@SpringBootTest(classes = TamClientsTest.App.class,
        properties = "com.hcl.products.onetest.tam-client.auto-configure-assets-update-stream-listener.enable=true")
class TamClientsTest {

    static final HttpServer SERVER;
    /**
     * Shared between the server's handler and the tests; each test sets reply before making its
     * call.
     */
    static String reply;
    static String request;
    static String body;

    static {
        try {
            SERVER = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (java.io.IOException e) {
            // A static initializer cannot throw checked exceptions, so the IOException is wrapped.
            throw new IllegalStateException(e);
        }
        SERVER.createContext("/", exchange -> {
            request = exchange.getRequestMethod() + " " + exchange.getRequestURI();
            body = exchange.getRequestHeaders().getFirst("Content-Type") + "\n"
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            // Replies starting with { or [ go out as JSON so the clients decode them as objects;
            // anything else, such as c2 below, goes out as plain text.
            exchange.getResponseHeaders().add("Content-Type", reply.startsWith("{") || reply.startsWith("[") ? "application/json" : "text/plain");
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        // Started in the static block so its port exists before @DynamicPropertySource is
        // evaluated while the context is built.
        SERVER.start();
    }

    @SpringBootConfiguration
    @EnableAutoConfiguration
    @Import(TestChannelBinderConfiguration.class)
    static class App {
        @Bean
        IAssetsUpdateListener assetsListener() {
            // Each event handed to the listener is appended to the shared events list.
            return events::add;
        }
    }

    static final List<AssetsUpdatedEvent> events = new ArrayList<>();

    @DynamicPropertySource
    static void tam(DynamicPropertyRegistry registry) {
        // Each of the three discovery names gets a single instance at the local server's address.
        for (String name : List.of("asset", "changes", "storage")) {
            registry.add("spring.cloud.discovery.client.simple.instances." + name + "[0].uri",
                    () -> "http://127.0.0.1:" + SERVER.getAddress().getPort());
        }
    }

    @AfterAll
    static void stop() {
        SERVER.stop(0);
    }

    @Autowired AssetManagementClient assets;
    @Autowired ChangesManagementClient edits;
    @Autowired InputDestination input;
    @Autowired StorageManagementClient storage;

    @Test
    void assetsAreFoundByType() {
        reply = "{\"number\":0,\"size\":20,\"totalElements\":1,\"content\":[{\"id\":\"a1\",\"type\":\"dataset\"}]}";
        // The one-item page JSON has type dataset, which must map to AssetType.DATASET, and the
        // branch must travel as the revision query parameter.
        assertEquals(AssetType.DATASET, assets.find("p1", "main", AssetType.DATASET).getData().get(0).getType());
        assertTrue(request.startsWith("GET /rest/projects/p1/assets/?"), request);
        assertTrue(request.contains("revision=main"), request);
    }

    @Test
    void patchIsUploadedAsMultipartFile() {
        reply = "c2";
        // A minimal Patch that supplies the file name, content type, size and bytes the client
        // uploads.
        Patch patch = new Patch() {
            public Optional<String> name() { return Optional.of("a.gdiff"); }
            public String contentType() { return "application/gdiff"; }
            public long size() { return 5; }
            public InputStream getInputStream() { return new ByteArrayInputStream("PATCH".getBytes()); }
        };
        assertEquals("c2", edits.updateContent("p1", "a1", "main", patch));
        // The exact request line requires the PATCH method with branch as a query parameter; the
        // body must be multipart, with the file in a part named files.
        assertEquals("PATCH /rest/projects/p1/edits/a1/content/?branch=main", request);
        assertTrue(body.startsWith("multipart/form-data"), body);
        assertTrue(body.contains("name=\"files\"; filename=\"a.gdiff\"") && body.contains("PATCH"), body);
    }

    @Test
    void folderTreeWithALeafFolderIsRead() {
        // The inner folder has folders null, which must stay null instead of becoming an empty
        // list.
        reply = "[{\"label\":\"src\",\"path\":\"src\",\"folders\":[{\"label\":\"a\",\"path\":\"src/a\",\"folders\":null}]}]";
        FolderResource leaf = storage.getFoldersOfDesktopProject("p1", "d1", "main").get(0).getFolders().get(0);
        assertEquals("src/a", leaf.getPath());
        assertEquals(null, leaf.getFolders());
    }

    @Test
    void fileWithoutPathIsRefusedBeforeSending() {
        // Cleared so that a value left by another test cannot hide a request sent here.
        request = null;
        assertThrows(IllegalArgumentException.class,
                () -> edits.create("p1", "main", "r1", "root", Map.of("", new File("pom.xml")), null));
        assertEquals(null, request);
    }

    @Test
    void assetsUpdateReachesTheListener() {
        // The event goes to the assets-update-in binding as raw JSON bytes, and events is read as
        // soon as send returns.
        input.send(MessageBuilder.withPayload(("{\"data\":{\"projectId\":\"p1\",\"repositoryId\":\"r1\",\"branchName\":\"main\","
                + "\"updateSummary\":{\"dataset\":{\"added\":{\"count\":1,\"assetIds\":[\"a1\"]}}}}}").getBytes()).build(),
                "assets-update-in");
        AssetsUpdateData data = events.get(0).data();
        assertEquals("main", data.getBranchName());
        assertNotNull(data.getUpdateSummary().get(AssetType.DATASET).getAdded());
    }
}
