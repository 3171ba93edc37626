/*
 * Feeds the datasets service two kinds of data and reads them back through the auto-configured
 * clients. It first uses plain HTTP to add a CSV file through TAM, then finds that file's dataset
 * id in the service's listing. A non-web Spring context then provides CursorClient and
 * DatabaseClient, both pointed at the service URL. For the database part, an in-memory H2 database
 * is served over TCP and registered by writing a row into the service's own PostgreSQL table. All
 * database calls use that row's connection id "shop-db", and the row is deleted at the end.
 */
package com.hcl.products.suite.examples.datasets;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Properties;

import org.h2.tools.Server;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.autoconfigure.mongo.MongoAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.hcl.onetest.datasets.client.mappings.CursorClient;
import com.hcl.onetest.datasets.client.mappings.DatabaseClient;
import com.hcl.products.onetest.datasets.model.AccessModeEnum;
import com.hcl.products.onetest.datasets.model.Cursor;
import com.hcl.products.onetest.datasets.model.FetchModeEnum;
import com.hcl.products.onetest.datasets.model.ShareModeEnum;
import com.hcl.products.onetest.datasets.model.databases.DatabaseEntity;
import com.hcl.products.onetest.datasets.model.databases.DatabaseQuery;
import com.hcl.products.onetest.datasets.model.databases.DatabaseQueryResult;

/**
 * The datasets client (002), auto-configured, against the running datasets service: puts a CSV file
 * into TAM (the stand-in server the service uses), opens a cursor on it and reads rows; then gives the
 * service an H2 database (served here over TCP, its connection written to the service's PostgreSQL
 * table), lists its entities and runs a query. Arguments: the service's URL, the stand-in's URL, the
 * service's PostgreSQL URL (user and password datasets).
 */
@SpringBootConfiguration
@EnableAutoConfiguration
public class DatasetsExample {

	public static void main(String[] args) throws Exception {
		String service = args.length > 0 ? args[0] : "http://127.0.0.1:8080";
		String tam = args.length > 1 ? args[1] : "http://127.0.0.1:8900";
		String postgres = args.length > 2 ? args[2] : "jdbc:postgresql://127.0.0.1:5432/datasets";
		String project = "example";
		ObjectMapper json = new ObjectMapper();
		HttpClient http = HttpClient.newHttpClient();

		// The TAM response is not checked; a failed upload shows up later as a null dataset id.
		http.send(HttpRequest.newBuilder(URI.create(tam + "/rest/projects/" + project + "/edits/?branch=main&repositoryId=r1&path=data/people.csv"))
				.POST(HttpRequest.BodyPublishers.ofString("name,city,age\nann,paris,31\nbob,oslo,42\ncid,rome,27\n")).build(),
				HttpResponse.BodyHandlers.ofString());
		// The last listed dataset whose displayPath ends in people.csv wins. datasetId stays null
		// if there is none.
		String datasetId = null;
		for (JsonNode dataset : json.readTree(http.send(HttpRequest.newBuilder(URI.create(service + "/rest/projects/" + project + "/datasets/?branch=main")).build(),
				HttpResponse.BodyHandlers.ofString()).body()).path("data")) {
			if (dataset.path("displayPath").asText().endsWith("people.csv")) {
				datasetId = dataset.get("datasetId").asText();
			}
		}
		System.out.println("data set data/people.csv put into TAM, listed by the service as " + datasetId);

		// Spring Cloud's simple discovery client resolves the service names "cursor" and
		// "database" to the service URL, and Mongo auto-configuration is excluded.
		// try-with-resources closes the context at the end.
		try (ConfigurableApplicationContext context = new SpringApplicationBuilder(DatasetsExample.class).web(WebApplicationType.NONE)
				.properties("spring.main.banner-mode=off", "logging.level.root=WARN", "logging.level.org.springframework.cloud.loadbalancer=ERROR",
						"spring.autoconfigure.exclude=" + MongoAutoConfiguration.class.getName(),
						"spring.cloud.discovery.client.simple.instances.cursor[0].uri=" + service,
						"spring.cloud.discovery.client.simple.instances.database[0].uri=" + service)
				.run()) {
			CursorClient cursors = context.getBean(CursorClient.class);
			// A read-only sequential cursor without wrap: the three CSV rows are used up by the
			// two nextRow calls of 2 and 1.
			Cursor cursor = cursors.createCursor(project, datasetId, Cursor.builder().shareMode(ShareModeEnum.RESERVED)
					.fetchMode(FetchModeEnum.SEQUENTIAL).accessMode(AccessModeEnum.READ).wrap(false).build());
			System.out.println("cursor " + cursor.getCursorId() + " opened, columns " + cursors.getMetadata(project, datasetId, cursor.getCursorId()).getColumnNames());
			System.out.println("next 2 rows: " + cursors.nextRow(project, datasetId, cursor.getCursorId(), 2).getRowContent());
			System.out.println("next row: " + cursors.nextRow(project, datasetId, cursor.getCursorId(), 1).getRowContent());
			System.out.println("row 1: " + cursors.getRows(project, datasetId, cursor.getCursorId(), null, 1, 1, false));
			// The cursor is deleted once the reads are done.
			cursors.deleteCursor(project, datasetId, cursor.getCursorId());

			// Port 0 picks a free port, and the socket is closed so H2 can bind it. getLocalPort
			// still returns that port after the close.
			try (ServerSocket free = new ServerSocket(0)) {
				free.close();
				Server h2 = Server.createTcpServer("-tcpPort", String.valueOf(free.getLocalPort())).start();
				// the drivers are called directly: through DriverManager the JDBC virtualisation driver (001), also on
				// this class path, would ask to be the first one
				try (Connection shop = new org.h2.Driver().connect("jdbc:h2:mem:shop;DB_CLOSE_DELAY=-1", user("sa", ""));
					 Connection metadata = new org.postgresql.Driver().connect(postgres, user("datasets", "datasets"))) {
					// DB_CLOSE_DELAY=-1 keeps the in-memory "shop" alive while the JVM runs. The
					// tcp URL registered below reaches the same database through the H2 server.
					shop.createStatement().execute("CREATE TABLE PRODUCTS(ID INT PRIMARY KEY, NAME VARCHAR(40), PRICE DECIMAL(8,2));"
							+ "INSERT INTO PRODUCTS VALUES (1, 'tea', 3.50), (2, 'coffee', 4.20), (3, 'cocoa', 2.90);"
							+ "CREATE VIEW CHEAP AS SELECT NAME FROM PRODUCTS WHERE PRICE < 4");
					// the service keeps its projects' database connections in its table database_connection
					register(metadata, project, "jdbc:h2:tcp://127.0.0.1:" + free.getLocalPort() + "/mem:shop");
					DatabaseClient databases = context.getBean(DatabaseClient.class);
					System.out.println("database connections: " + databases.getDatabaseList(project, null).get(0).getName());
					// "shop-db" is the connection_id written by register.
					for (DatabaseEntity entity : databases.getEntityList(project, "shop-db", true, true)) {
						System.out.println("entity " + entity.getName() + " (" + entity.getType() + ", " + entity.getRowCount() + " rows): "
								+ entity.getColumns().stream().map(c -> c.getName() + " " + c.getType()).toList());
					}
					// Asks for 2 rows of the query, and the output labels them as the first two.
					DatabaseQueryResult result = databases.queryDatabase(project, "shop-db", 2,
							new DatabaseQuery("SELECT NAME, PRICE FROM PRODUCTS ORDER BY PRICE DESC"));
					System.out.println("query on " + result.getSourceTable() + ", first 2 rows: " + result.getRows());
					// Removes the registration. register also deletes it first, so a run that
					// stopped before this point does not leave a duplicate.
					delete(metadata, project);
				} finally {
					// The H2 server is stopped even when a step above fails.
					h2.stop();
				}
			}
		}
	}

	private static Properties user(String name, String password) {
		Properties user = new Properties();
		user.setProperty("user", name);
		user.setProperty("password", password);
		return user;
	}

	/**
	 * Deleting first keeps one row per project and connection id across repeated runs. The id
	 * comes from hibernate_sequence, and the values are connection id "shop-db", name "shop",
	 * driver "h2", user sa with an empty password.
	 */
	private static void register(Connection metadata, String project, String url) throws Exception {
		delete(metadata, project);
		try (PreparedStatement insert = metadata.prepareStatement("INSERT INTO database_connection (id, project_id, connection_id, name, driver, url,"
				+ " username, password) VALUES (nextval('hibernate_sequence'), ?, ?, ?, ?, ?, ?, ?)")) {
			insert.setString(1, project);
			insert.setString(2, "shop-db");
			insert.setString(3, "shop");
			insert.setString(4, "h2");
			insert.setString(5, url);
			insert.setString(6, "sa");
			insert.setString(7, "");
			insert.executeUpdate();
		}
	}

	private static void delete(Connection metadata, String project) throws Exception {
		try (PreparedStatement delete = metadata.prepareStatement("DELETE FROM database_connection WHERE project_id = ? AND connection_id = ?")) {
			delete.setString(1, project);
			delete.setString(2, "shop-db");
			delete.executeUpdate();
		}
	}
}
