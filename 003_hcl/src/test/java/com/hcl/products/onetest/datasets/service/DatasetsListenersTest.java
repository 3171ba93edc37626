package com.hcl.products.onetest.datasets.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.cloud.stream.binder.test.InputDestination;
import org.springframework.cloud.stream.binder.test.TestChannelBinderConfiguration;
import org.springframework.context.annotation.Import;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.messaging.support.GenericMessage;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import stubs.servers.datasets.DatasetsServers;

/** The service with its stream listeners on (a profile without noListeners), fed by Spring Cloud Stream's test binder. */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = "spring.profiles.active=no-datagen")
@Import(TestChannelBinderConfiguration.class)
class DatasetsListenersTest {
    static final DatasetsServers SERVERS = new DatasetsServers(Map.of("datasets", "datasets"));
    static final String STUB;
    /**
     * The timestamp suffix keeps each run's project ids apart when runs share one database.
     */
    static final String P = "l" + System.currentTimeMillis();

    static {
        try {
            STUB = "http://127.0.0.1:" + SERVERS.start(0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @DynamicPropertySource
    static void servers(DynamicPropertyRegistry registry) {
        registry.add("datasets.servers.tam", () -> STUB);
        registry.add("datasets.servers.gateway", () -> STUB);
        registry.add("com.hcl.products.onetest.datasets.test-port", () -> STUB.substring(STUB.lastIndexOf(':') + 1));
    }

    @AfterAll
    static void stop() {
        SERVERS.stop();
    }

    @Autowired TestRestTemplate rest;
    @Autowired InputDestination input;
    @Autowired JdbcTemplate jdbc;

    int dataSets(String project) {
        // count(*) always yields one row, so queryForObject returns a number and never fails for a
        // project with no data sets.
        return jdbc.queryForObject("select count(*) from dataset_metadata where project_id = ?", Integer.class, project);
    }

    @Test
    void projectDeleteEventDeletesThatProjectsDataSets() {
        for (String project : new String[] { P + "a", P + "b" }) {
            rest.postForObject(STUB + "/rest/projects/" + project + "/edits/?branch=main&repositoryId=r1&path=a.csv", "x,y\n1,2\n", String.class);
            // The service's listing of the branch is what creates the metadata row checked next;
            // the relative URL is resolved against the service's random port.
            rest.getForObject("/rest/projects/" + project + "/datasets/?branch=main", String.class);
            assertEquals(1, dataSets(project));
        }
        // The message body is JSON naming only project "a"; project "b" is kept as the control.
        input.send(new GenericMessage<>(("{\"id\":\"" + P + "a\"}").getBytes()), "project-delete-in");
        // Asserting right after send relies on the listener having finished deleting by the time
        // send returns.
        assertEquals(0, dataSets(P + "a"));
        assertEquals(1, dataSets(P + "b"));
    }
}
