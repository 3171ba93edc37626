package com.hcl.products.onetest.datasets.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.TextNode;
import com.hcl.products.onetest.datasets.service.api.DatasetService;
import com.hcl.products.onetest.datasets.service.util.DatasetsUtil;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import stubs.servers.datasets.DatasetsServers;

/**
 * The service's jobs over HTTP, as the application starts: metadata in PostgreSQL (.ci/postgres.sh),
 * TAM, the secret store, the sign-in and data fabrication served by the stand-in servers.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class DatasetsServiceTest {
    static final DatasetsServers SERVERS = new DatasetsServers(Map.of("datasets", "datasets"));
    static final int STUB;
    /**
     * A per-run project id keeps data from earlier runs out of listings and counts.
     */
    static final String P = "t" + System.currentTimeMillis();
    /**
     * A header and two data rows: row 1 is ann and row 2 is bob, so totalRows is 2.
     */
    static final String CSV = "name,city,age\nann,paris,31\nbob,oslo,42\n";
    /**
     * %s takes the access mode, READ or OVERWRITE in these tests.
     */
    static final String OPEN = "{\"shareMode\":\"RESERVED\",\"fetchMode\":\"SEQUENTIAL\",\"accessMode\":\"%s\",\"wrap\":false}";

    static {
        try {
            STUB = SERVERS.start(0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @DynamicPropertySource
    static void servers(DynamicPropertyRegistry registry) {
        registry.add("datasets.servers.tam", () -> "http://127.0.0.1:" + STUB);
        registry.add("datasets.servers.gateway", () -> "http://127.0.0.1:" + STUB);
        // Unlike the gateway and TAM entries, which are URLs, this property gets the bare port
        // number.
        registry.add("com.hcl.products.onetest.datasets.test-port", () -> STUB);
    }

    @AfterAll
    static void stop() {
        SERVERS.stop();
    }

    @LocalServerPort int port;
    @Autowired TestRestTemplate rest;
    @Autowired DatasetService datasetService;

    /** Calls the service (a path) or a stand-in (a URL), checks the status and returns the body read as JSON, or as text. */
    JsonNode call(HttpMethod method, String path, String json, int status, String... bearer) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        // Only the first bearer value is used; no value means no Authorization header.
        if (bearer.length > 0) {
            headers.setBearerAuth(bearer[0]);
        }
        String url = path.startsWith("http") ? path : "http://127.0.0.1:" + port + "/rest/projects/" + P + path;
        ResponseEntity<String> reply = rest.exchange(url, method, new HttpEntity<>(json, headers), String.class);
        // The reply body is the assertion message, so a wrong status shows what the server said.
        assertEquals(status, reply.getStatusCodeValue(), reply.getBody());
        try {
            // String.valueOf turns an absent body into "null", which parses as a JSON null node; a
            // body that is not valid JSON, such as most CSV text, falls back to a TextNode.
            return new ObjectMapper().readTree(String.valueOf(reply.getBody()));
        } catch (IOException e) {
            return new TextNode(reply.getBody());
        }
    }

    String tam(String rest) {
        // The parameter named rest shadows the TestRestTemplate field; here it is the path suffix
        // under the project.
        return "http://127.0.0.1:" + STUB + "/rest/projects/" + P + rest;
    }

    /** Puts a CSV file into TAM and returns its asset id. */
    String asset(String path, String content) {
        return call(HttpMethod.POST, tam("/edits/?branch=main&repositoryId=r1&path=" + path), content, 201).get("id").asText();
    }

    /** Copies a file put into TAM through the service, which writes the copy's ".metadata" file beside it. */
    JsonNode copy(String path) {
        String source = asset(path, CSV);
        // The copy is stored as "copy-" plus the source path, so "source.csv" becomes
        // "copy-source.csv".
        return call(HttpMethod.POST, "/datasets/?branch=main", "{\"source\":\"" + source + "\",\"repositoryId\":\"r1\",\"targetAssetPath\":\"copy-" + path + "\"}", 200);
    }

    String dataset(String assetId) {
        // The data set id is derived from project, asset and branch locally, without asking the
        // service.
        return DatasetsUtil.generateTAMDatasetId(P, assetId, "main");
    }

    @Test
    void tamDataSetsAreListedAndSearchedByColumn() {
        asset("listed.csv", CSV);
        // findValuesAsText gathers every displayPath anywhere in the reply, however the list is
        // nested.
        assertTrue(call(HttpMethod.GET, "/datasets/?branch=main", null, 200).findValuesAsText("displayPath").contains("listed.csv"));
        assertTrue(call(HttpMethod.GET, "/datasets/?branch=main&columnNames=city", null, 200).findValuesAsText("displayPath").contains("listed.csv"));
        // zip is not a header of CSV, so the column filter must drop the file.
        assertFalse(call(HttpMethod.GET, "/datasets/?branch=main&columnNames=zip", null, 200).findValuesAsText("displayPath").contains("listed.csv"));
    }

    @Test
    void copyIsCreatedInTam() {
        // The copy's columns are the three headers name, city and age.
        assertEquals(3, copy("source.csv").get("columnNames").size());
        assertTrue(call(HttpMethod.GET, tam("/assets/?revision=main"), null, 200).findValuesAsText("path")
                .containsAll(List.of("copy-source.csv", "copy-source.csv.metadata")));
    }

    @Test
    void dataSetIsFabricatedFromASchemaGroup() {
        String otd = "http://127.0.0.1:" + STUB + "/onetest-data/rest/v1/otd/";
        HttpHeaders form = new HttpHeaders();
        form.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        String jwt = rest.withBasicAuth("datasets", "datasets").postForObject("http://127.0.0.1:" + STUB + "/oauth/token",
                new HttpEntity<>("grant_type=client_credentials", form), JsonNode.class).get("access_token").asText();
        // The JWT is exchanged for a data fabrication token, which is the bearer for the project
        // and schema calls.
        String token = call(HttpMethod.POST, otd + "accessTokenLogin/", null, 200, jwt).get("token").asText();
        call(HttpMethod.PUT, otd + "projects/" + P + "/", "{\"name\":\"Shop " + P + "\"}", 200, token);
        // The age component has both range bounds at 18, so every generated value is 18.
        String schema = call(HttpMethod.POST, otd + "projects/" + P + "/schemas/", "{\"name\":\"people\",\"dictionary\":{\"name\":\"d\"},\"structures\":[{\"type_name\":\"person\","
                + "\"type_class\":\"group_sequence\",\"components\":[{\"relative_path\":\"age\",\"min_range\":18,\"max_range\":18}]}]}", 201, token).get("id").asText();
        call(HttpMethod.GET, "/datasets/?branch=main", null, 200);
        // The source "OTD-<schema id>-person" asks for 2 rows with a fixed seed and the schema's
        // headers, which yields the file "age\n18\n18\n".
        String id = call(HttpMethod.POST, "/datasets/", "{\"source\":\"OTD-" + schema + "-person\",\"rowsToGenerate\":2,\"seed\":1,\"useHeadersFromSource\":true}", 200).get("datasetId").asText();
        assertEquals("age\n18\n18\n", call(HttpMethod.GET, "/datasets/" + id + "/file/", null, 200).asText());
    }

    @Test
    void metadataIsPatchedAndKept() {
        String id = dataset(asset("meta.csv", CSV));
        assertEquals(2, call(HttpMethod.GET, "/datasets/" + id + "/", null, 200).get("totalRows").asInt());
        call(HttpMethod.PATCH, "/datasets/" + id + "/", "{\"currentRow\":2}", 200);
        assertEquals(2, call(HttpMethod.GET, "/datasets/" + id + "/", null, 200).get("currentRow").asInt());
        // Only rows 1 and 2 exist, so row 3 is rejected with 400 and the missing row listed in the
        // title.
        assertEquals("These rows do not exist: [3]", call(HttpMethod.PATCH, "/datasets/" + id + "/", "{\"currentRow\":3}", 400).get("title").asText());
    }

    @Test
    void fileIsDownloaded() {
        String id = dataset(asset("download.csv", CSV));
        // The downloaded file must match the uploaded text exactly, trailing newline included.
        assertEquals(CSV, call(HttpMethod.GET, "/datasets/" + id + "/file/", null, 200).asText());
    }

    @Test
    void cursorReadsRowsAndNextRows() {
        String cursor = "/datasets/" + dataset(asset("read.csv", CSV)) + "/cursors/r/";
        call(HttpMethod.POST, cursor, String.format(OPEN, "READ"), 200);
        // Rows are numbered from 1 after the header, so row=2 is bob.
        assertEquals("[[\"bob\",\"oslo\",\"42\"]]", call(HttpMethod.GET, cursor + "rows/?row=2", null, 200).toString());
        // The next row is still ann after the row=2 read, so reading by number does not move the
        // sequential position.
        assertEquals("[[\"ann\",\"paris\",\"31\"]]", call(HttpMethod.PATCH, cursor + "rows/next/", "1", 200).get("rowContent").toString());
        call(HttpMethod.DELETE, cursor, null, 200);
    }

    @Test
    void closingWithChangesWritesRowsAndColumnsToTam() {
        JsonNode copy = copy("edited.csv");
        String cursor = "/datasets/" + copy.get("datasetId").asText() + "/cursors/w/";
        call(HttpMethod.POST, cursor, String.format(OPEN, "OVERWRITE"), 200);
        // Index 3 appends after the two rows: ann, bob, cid.
        call(HttpMethod.POST, cursor + "rows/", "{\"index\":3,\"rowContent\":[[\"cid\",\"rome\",\"27\"]]}", 200);
        // Row 1 becomes ann, nice, 32.
        call(HttpMethod.PATCH, cursor + "rows/", "{\"rowNumbers\":[1],\"rowContent\":[[\"ann\",\"nice\",\"32\"]]}", 200);
        // Deleting row 2 removes bob, leaving ann and cid.
        call(HttpMethod.DELETE, cursor + "rows/?row=2", null, 200);
        // zip is added as column 4, with 06000 for ann and 00100 for cid.
        call(HttpMethod.POST, cursor + "columns/", "{\"columnNames\":[\"zip\"],\"columnNumbers\":[4],\"valueLists\":[[\"06000\",\"00100\"]]}", 200);
        call(HttpMethod.PATCH, cursor + "columns/", "{\"oldColumnNames\":[\"zip\"],\"newColumnNames\":[\"postcode\"]}", 200);
        // Dropping age leaves name, city, postcode, which is the content asserted below.
        call(HttpMethod.DELETE, cursor + "columns/?columnNames=age", null, 200);
        // writeChanges=true makes closing the cursor write the edited file back to TAM.
        call(HttpMethod.DELETE, cursor + "?writeChanges=true", null, 200);
        assertEquals("name,city,postcode\nann,nice,06000\ncid,rome,00100",
                call(HttpMethod.GET, tam("/assets/" + copy.get("tamAssetId").asText() + "/main/content/"), null, 200).asText());
    }

    @Test
    void classificationKeepsTheKeyThatDecryptsRows() {
        String id = copy("secret.csv").get("datasetId").asText();
        String cursor = "/datasets/" + id + "/cursors/";
        call(HttpMethod.POST, cursor + "e/", String.format(OPEN, "OVERWRITE"), 200);
        // The age column is encrypted with key k1, which a classification must later accept.
        call(HttpMethod.PATCH, cursor + "e/columns/encrypt/", "{\"columnNames\":[\"age\"],\"key\":\"k1\"}", 200);
        call(HttpMethod.DELETE, cursor + "e/?writeChanges=true", null, 200);
        datasetService.cleanExpiredCursors(); // the minute's clean-up drops local copies of data sets without cursors
        String classification = call(HttpMethod.POST, tam("/secrets/"), "{\"name\":\"pii\",\"type\":\"CLASSIFICATION\"}", 201).get("id").asText();
        // k2 is not the key that encrypted the rows, so attaching the classification fails with
        // 400.
        call(HttpMethod.PATCH, "/datasets/" + id + "/", "{\"classificationId\":\"" + classification + "\",\"classificationPassword\":\"k2\"}", 400);
        assertEquals("pii", call(HttpMethod.PATCH, "/datasets/" + id + "/", "{\"classificationId\":\"" + classification + "\",\"classificationPassword\":\"k1\"}", 200)
                .get("classificationName").asText());
        // The classification stores k1 under the data set id.
        assertEquals("k1", call(HttpMethod.GET, tam("/secrets/" + classification + "/value/?key=" + id), null, 200).get("value").asText());
        call(HttpMethod.POST, cursor + "d/", String.format(OPEN, "READ"), 200);
        // Decrypting with the key kept by the classification brings ann's age back to 31.
        assertEquals("[[\"ann\",\"paris\",\"31\"]]", call(HttpMethod.GET, cursor + "d/rows/?row=1&decrypt=true", null, 200).toString());
    }

    @Test
    void clearedKeyIsRemovedFromItsClassification() {
        String id = copy("cleared.csv").get("datasetId").asText();
        String cursor = "/datasets/" + id + "/cursors/e/";
        call(HttpMethod.POST, cursor, String.format(OPEN, "OVERWRITE"), 200);
        call(HttpMethod.PATCH, cursor + "columns/encrypt/", "{\"columnNames\":[\"age\"],\"key\":\"k1\"}", 200);
        call(HttpMethod.DELETE, cursor + "?writeChanges=true", null, 200);
        datasetService.cleanExpiredCursors();
        String classification = call(HttpMethod.POST, tam("/secrets/"), "{\"name\":\"cleared\",\"type\":\"CLASSIFICATION\"}", 201).get("id").asText();
        call(HttpMethod.PATCH, "/datasets/" + id + "/", "{\"classificationId\":\"" + classification + "\",\"classificationPassword\":\"k1\"}", 200);
        // An empty classification password removes the stored key, so the lookup below gets 404.
        call(HttpMethod.PATCH, "/datasets/" + id + "/", "{\"classificationId\":\"" + classification + "\",\"classificationPassword\":\"\"}", 200);
        call(HttpMethod.GET, tam("/secrets/" + classification + "/value/?key=" + id), null, 404);
    }

    @Test
    void editsAreDiscarded() {
        String id = dataset(asset("undo.csv", CSV));
        // A row is inserted through a cursor that was never opened, and the change shows in the
        // undo list.
        call(HttpMethod.POST, "/datasets/" + id + "/cursors/edit/rows/", "{\"index\":1,\"rowContent\":[[\"eve\",\"bern\",\"29\"]]}", 200);
        assertEquals(1, call(HttpMethod.GET, "/datasets/" + id + "/changes/?listType=undo", null, 200).get("changes").size());
        // save=false drops the pending changes instead of writing them, emptying the undo list.
        call(HttpMethod.DELETE, "/datasets/" + id + "/changes/?save=false", null, 200);
        assertEquals(0, call(HttpMethod.GET, "/datasets/" + id + "/changes/?listType=undo", null, 200).get("changes").size());
    }

    @Test
    void cursorOnAMissingDataSetIsAProblem() {
        // The id names no data set in the project, so opening a cursor fails with 404 and a title
        // naming both.
        JsonNode problem = call(HttpMethod.POST, "/datasets/bm9uZQ==/cursors/x/", String.format(OPEN, "READ"), 404);
        assertEquals("Dataset [bm9uZQ==] was not found in project [" + P + "].", problem.get("title").asText());
    }
}
