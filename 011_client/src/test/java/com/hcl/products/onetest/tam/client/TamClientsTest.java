package com.hcl.products.onetest.tam.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hcl.onetest.common.diff.model.Patch;
import com.hcl.products.onetest.tam.client.stream.IAssetsUpdateListener;
import com.hcl.products.onetest.tam.model.AssetType;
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

/** Each client as the auto-configuration makes it, against a local TAM server; and one stream listener. */
@SpringBootTest(classes = TamClientsTest.App.class,
        properties = "com.hcl.products.onetest.tam-client.auto-configure-assets-update-stream-listener.enable=true")
class TamClientsTest {

    static final HttpServer SERVER;
    static String reply;
    static String request;
    static String body;

    static {
        try {
            SERVER = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        SERVER.createContext("/", exchange -> {
            request = exchange.getRequestMethod() + " " + exchange.getRequestURI();
            body = exchange.getRequestHeaders().getFirst("Content-Type") + "\n"
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", reply.startsWith("{") || reply.startsWith("[") ? "application/json" : "text/plain");
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        SERVER.start();
    }

    @SpringBootConfiguration
    @EnableAutoConfiguration
    @Import(TestChannelBinderConfiguration.class)
    static class App {
        @Bean
        IAssetsUpdateListener assetsListener() {
            return events::add;
        }
    }

    static final List<AssetsUpdatedEvent> events = new ArrayList<>();

    @DynamicPropertySource
    static void tam(DynamicPropertyRegistry registry) {
        for (String name : List.of("repository", "asset", "branch", "commit", "changes", "storage", "workbench")) {
            registry.add("spring.cloud.discovery.client.simple.instances." + name + "[0].uri",
                    () -> "http://127.0.0.1:" + SERVER.getAddress().getPort());
        }
    }

    @AfterAll
    static void stop() {
        SERVER.stop(0);
    }

    @Autowired RepositoryManagementClient repositories;
    @Autowired AssetManagementClient assets;
    @Autowired BranchManagementClient branches;
    @Autowired CommitManagementClient commits;
    @Autowired ChangesManagementClient edits;
    @Autowired StorageManagementClient volumes;
    @Autowired WorkbenchManagementClient workbench;
    @Autowired InputDestination input;

    @Test
    void repositoryIsCreatedFromItsUri() {
        reply = "{\"id\":\"r1\",\"uri\":\"https://git.example/a.git\"}";
        assertEquals("r1", repositories.create("p1", "https://git.example/a.git").getId());
        assertEquals("POST /rest/projects/p1/repositories/", request);
        assertTrue(body.contains("\"uri\":\"https://git.example/a.git\""), body);
    }

    @Test
    void assetsAreFoundByType() {
        reply = "{\"number\":0,\"size\":20,\"totalElements\":1,\"content\":[{\"id\":\"a1\",\"type\":\"dataset\"}]}";
        assertEquals(AssetType.DATASET, assets.find("p1", "main", AssetType.DATASET).getData().get(0).getType());
        assertTrue(request.startsWith("GET /rest/projects/p1/assets/?"), request);
        assertTrue(request.contains("revision=main"), request);
    }

    @Test
    void branchIsReadWithItsCommits() {
        reply = "{\"name\":\"main\",\"repositories\":{\"r1\":{\"commit_id\":\"c1\",\"project_id\":\"p1\",\"repository_id\":\"r1\"}}}";
        assertEquals("c1", branches.read("p1", "main").getRepositories().get("r1").getId());
        assertEquals("GET /rest/projects/p1/branches/main/", request);
    }

    @Test
    void commitNamesItsAuthorAndProblems() {
        reply = "{\"commit_id\":\"c1\",\"project_id\":\"p1\",\"repository_id\":\"r1\",\"author\":{\"user_name\":\"Ann\","
                + "\"user_email\":\"ann@example.com\",\"when\":\"2024-01-02T03:04:05Z\"},"
                + "\"indexing_problems\":[{\"path\":\"a.csv\",\"message\":\"unreadable\"}]}";
        var commit = commits.getCommitDetails("p1", "c1");
        assertEquals("Ann", commit.getAuthor().orElseThrow().getWho().getName());
        assertEquals("a.csv", commit.getIndexingProblems().iterator().next().getPath());
        assertEquals("GET /rest/projects/p1/commits/c1/", request);
    }

    @Test
    void patchIsUploadedAsMultipartFile() {
        reply = "c2";
        Patch patch = new Patch() {
            public Optional<String> name() { return Optional.of("a.gdiff"); }
            public String contentType() { return "application/gdiff"; }
            public long size() { return 5; }
            public InputStream getInputStream() { return new ByteArrayInputStream("PATCH".getBytes()); }
        };
        assertEquals("c2", edits.updateContent("p1", "a1", "main", patch));
        assertEquals("PATCH /rest/projects/p1/edits/a1/content/?branch=main", request);
        assertTrue(body.startsWith("multipart/form-data"), body);
        assertTrue(body.contains("name=\"files\"; filename=\"a.gdiff\"") && body.contains("PATCH"), body);
    }

    @Test
    void fileWithoutPathIsRefusedBeforeSending() {
        request = null;
        assertThrows(IllegalArgumentException.class,
                () -> edits.create("p1", "main", "r1", "root", Map.of("", new File("pom.xml")), null));
        assertEquals(null, request);
    }

    @Test
    void desktopProjectsAreListedPerBranch() {
        reply = "[{\"id\":\"v1\",\"type\":\"project\"}]";
        assertEquals("v1", volumes.getDesktopProjects("p1", "main").get(0).getId());
        assertEquals("GET /rest/projects/p1/volumes/?branch=main", request);
    }

    @Test
    void workbenchChangesAreDiscardedForTargetBranch() {
        reply = "discarded";
        assertEquals("discarded", workbench.discardChanges("p1", "r1", "main").getBody());
        assertTrue(request.startsWith("DELETE /rest/projects/p1/workbench/changes?"), request);
        assertTrue(request.contains("repositoryId=r1") && request.contains("targetBranch=main"), request);
    }

    @Test
    void assetsUpdateReachesTheListener() {
        input.send(MessageBuilder.withPayload(("{\"data\":{\"projectId\":\"p1\",\"repositoryId\":\"r1\",\"branchName\":\"main\","
                + "\"updateSummary\":{\"dataset\":{\"added\":{\"count\":1,\"assetIds\":[\"a1\"]}}}}}").getBytes()).build(),
                "assets-update-in");
        AssetsUpdateData data = events.get(0).data();
        assertEquals("main", data.getBranchName());
        assertNotNull(data.getUpdateSummary().get(AssetType.DATASET).getAdded());
    }
}
