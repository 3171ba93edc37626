/*
 * Starts the stub servers and the datasets service on free ports, with the service's
 * asset-management and gateway URLs pointing at the stubs. It then starts a non-web client context
 * whose simple discovery maps the cursor and database service ids to the service's URL. The tests
 * fetch client beans from that context, so each call travels over HTTP to the service. The
 * contexts and stubs are closed after all tests.
 */
package com.hcl.onetest.datasets.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.hcl.onetest.datasets.client.mappings.CursorClient;
import com.hcl.onetest.datasets.client.mappings.DatabaseClient;
import com.hcl.products.onetest.datasets.model.AccessModeEnum;
import com.hcl.products.onetest.datasets.model.Cursor;
import com.hcl.products.onetest.datasets.model.CursorEditableFields;
import com.hcl.products.onetest.datasets.model.FetchModeEnum;
import com.hcl.products.onetest.datasets.model.RowList;
import com.hcl.products.onetest.datasets.model.ShareModeEnum;
import com.hcl.products.onetest.datasets.model.databases.DatabaseConnection;
import com.hcl.products.onetest.datasets.model.databases.DatabaseEntity;
import com.hcl.products.onetest.datasets.model.databases.DatabaseQuery;
import com.hcl.products.onetest.datasets.model.databases.DatabaseQueryResult;
import com.hcl.products.onetest.datasets.service.DatasetsServiceApplication;
import com.hcl.products.onetest.datasets.service.persistence.IDatabaseConnectionService;
import com.hcl.products.onetest.datasets.service.util.DatasetsUtil;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.DriverManager;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;
import org.zalando.problem.ThrowableProblem;

import stubs.servers.datasets.DatasetsServers;

/**
 * The client's jobs through its auto-configured context, against the datasets service started here
 * (PostgreSQL of .ci/postgres.sh, the stand-in servers) and an H2 database it is given.
 */
class DatasetsClientTest {
    /**
     * A project id unique to each run, so data kept by earlier runs does not collide with this
     * one.
     */
    static final String P = "c" + System.currentTimeMillis();
    static final DatasetsServers SERVERS = new DatasetsServers(Map.of("datasets", "datasets"));
    static ConfigurableApplicationContext service;
    static ConfigurableApplicationContext client;
    static int stub;

    /**
     * An empty configuration whose auto-configuration builds the client beans from the client
     * context's settings.
     */
    @SpringBootConfiguration
    @EnableAutoConfiguration
    static class App {
    }

    @BeforeAll
    static void start() throws Exception {
        stub = SERVERS.start(0);
        service = new SpringApplicationBuilder(DatasetsServiceApplication.class).run("--server.port=0",
                "--datasets.servers.tam=http://127.0.0.1:" + stub, "--datasets.servers.gateway=http://127.0.0.1:" + stub,
                "--com.hcl.products.onetest.datasets.test-port=" + stub, "--com.hcl.onetest.datasets.client.auto-configure-clients=false");
        // With server.port=0, Spring Boot records the port actually bound in local.server.port.
        String url = "http://127.0.0.1:" + service.getEnvironment().getProperty("local.server.port");
        // Excluding DataSourceAutoConfiguration lets the client context start without a database
        // configured.
        client = new SpringApplicationBuilder(App.class).web(WebApplicationType.NONE).run("--spring.config.name=client",
                "--spring.autoconfigure.exclude=org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration",
                "--spring.cloud.discovery.client.simple.instances.cursor[0].uri=" + url,
                "--spring.cloud.discovery.client.simple.instances.database[0].uri=" + url);
    }

    @AfterAll
    static void stop() {
        client.close();
        service.close();
        SERVERS.stop();
    }

    @Test
    void cursorReadsAndModifiesRows() throws Exception {
        // Posts a two-row CSV to the stub's edits endpoint and cuts the asset id out of the id
        // field of the JSON reply.
        String asset = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + stub + "/rest/projects/" + P
                + "/edits/?branch=main&repositoryId=r1&path=people.csv")).POST(HttpRequest.BodyPublishers.ofString("name,city\nann,paris\nbob,oslo\n"))
                .build(), HttpResponse.BodyHandlers.ofString()).body().replaceAll(".*\"id\":\"([^\"]+)\".*", "$1");
        // Builds the dataset id from the project, the asset id and the main branch.
        String id = DatasetsUtil.generateTAMDatasetId(P, asset, "main");
        CursorClient cursors = client.getBean(CursorClient.class);
        cursors.createCursor(P, id, Cursor.builder().cursorId("c").shareMode(ShareModeEnum.RESERVED)
                .fetchMode(FetchModeEnum.SEQUENTIAL).accessMode(AccessModeEnum.OVERWRITE).wrap(false).build());
        // The header line is not a row, so the first row read is ann, paris.
        assertEquals(List.of(List.of("ann", "paris")), cursors.nextRow(P, id, "c", 1).getRowContent());
        // Rows are numbered from 1 after the header, so row 2 is bob's, and his city becomes rome.
        cursors.modifyRows(P, id, "c", new RowList(List.of(2), List.of(List.of("bob", "rome"))));
        assertEquals(List.of(List.of("bob", "rome")), cursors.getRows(P, id, "c", List.of(2), null, null, null));
        assertEquals("c", cursors.modifyCursor(P, id, "c", new CursorEditableFields(true, null)).getCursorId());
        cursors.deleteCursor(P, id, "c");
    }

    @Test
    void databaseEntitiesAreListedAndQueried() throws Exception {
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive after this connection, so the
        // service, in the same JVM, reaches the same data through its own connection.
        String h2 = "jdbc:h2:mem:" + P + ";DB_CLOSE_DELAY=-1";
        DriverManager.getConnection(h2, "sa", "").createStatement().execute(
                "CREATE TABLE PEOPLE(ID INT PRIMARY KEY, NAME VARCHAR(20)); INSERT INTO PEOPLE VALUES (1, 'ann'), (2, 'bob')");
        // The connection is saved through the service's bean, not over HTTP.
        service.getBean(IDatabaseConnectionService.class).save(P,
                DatabaseConnection.builder().id("db1").name("shop").driver("h2").url(h2).username("sa").password("").build());
        DatabaseClient databases = client.getBean(DatabaseClient.class);
        assertEquals("shop", databases.getDatabaseList(P, null).get(0).getName());
        DatabaseEntity people = databases.getEntityList(P, "db1", true, true).get(0);
        // Column index 1 is NAME, and the row count, requested through includeMetadata, comes back
        // as 2L.
        assertEquals(List.of("PEOPLE", "NAME", 2L), List.of(people.getName(), people.getColumns().get(1).getName(), people.getRowCount()));
        // With limit 1, only the first row in ID DESC order returns: bob with ID 2, its values
        // joined by a comma.
        DatabaseQueryResult result = databases.queryDatabase(P, "db1", 1, new DatabaseQuery("SELECT NAME, ID FROM PEOPLE ORDER BY ID DESC"));
        assertEquals(List.of(List.of("bob,2"), "PEOPLE"), List.of(result.getRows(), result.getSourceTable()));
        // No ORDERS table exists, so the service throws EntityNotFound and the client surfaces it
        // as a problem with status 404.
        assertEquals(404, assertThrows(ThrowableProblem.class, () -> databases.getEntity(P, "db1", "ORDERS", false, true)).getStatus().getStatusCode());
    }
}
