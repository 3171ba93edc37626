package com.hcl.products.suite.examples.jdbc;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.h2.tools.Server;

/**
 * The JDBC virtualisation driver (001, 029, 030) following the virtualisation server's rules. The driver registers with
 * the server its registration file names (resource jdbc/registration.xml: the stand-in stubs.servers.vie.VieServer on
 * 127.0.0.1:7819 with the token "secret") and polls it for its configuration, which the stand-in reads from the file
 * given as the argument. With no rules the driver is INACTIVE; the example then writes a LEARN rule for the real database
 * (named by "localhost" where the application says 127.0.0.1) and a recorder rule, and once the driver has polled again
 * its statements are learned into the simulation database (embedded Derby, schema SIM), their events recorded on the
 * stand-in and its log lines posted there; the example reads them back. A stand-in started with another token refuses
 * the driver: the example then shows what the stand-in refused (each request, then the code's retry).
 */
public final class JdbcServerExample {

    private static final String STAND_IN = "http://127.0.0.1:7819/";
    private static final String SIMULATION_URL = "jdbc:derby:memory:simulation;create=true";

    private JdbcServerExample() {
    }

    public static void main(String[] args) {
        try {
            run(Path.of(args.length > 0 ? args[0] : "target/vie-configuration.txt"));
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(1);
        }
        // the driver's threads and the real database's would keep the program running
        System.exit(0);
    }

    private static void run(Path file) throws Exception {
        // The path is made absolute so that getParent is not null for a bare file name.
        Path configuration = file.toAbsolutePath();
        Files.createDirectories(configuration.getParent());
        // The file is written with no rules before the driver loads, so the driver's first poll
        // leaves it INACTIVE.
        Files.writeString(configuration, "# no rules yet\n");

        // the driver's settings: the server's agent, the registration file, the URLs it proxies; the driver registers
        // when it is loaded and waits up to 5 seconds for the server's first configuration
        System.setProperty("jdbc.drivers", "com.zaldarex.jdbc.Driver");
        System.setProperty("com.zaldarex.jdbc.agent", "com.zaldarex.jdbc.config.rest.Agent");
        // The resource must be on the classpath; otherwise getResource returns null and toString
        // throws.
        System.setProperty("com.zaldarex.jdbc.registration", JdbcServerExample.class.getResource("/jdbc/registration.xml").toString());
        System.setProperty("com.zaldarex.jdbc.includes", "jdbc:h2:tcp:");
        System.setProperty("zaldarex.serverpoller.waitForRules", "5000");

        // Port 0 lets H2 choose a port, and getPort reports the one it bound.
        Server real = Server.createTcpServer("-tcpPort", "0", "-ifNotExists").start();
        String realURL = "jdbc:h2:tcp://127.0.0.1:" + real.getPort() + "/mem:shop;DB_CLOSE_DELAY=-1";
        // H2's own driver is used here, so this setup bypasses the virtualisation driver.
        try (Connection setup = new org.h2.Driver().connect(realURL, new Properties()); Statement statement = setup.createStatement()) {
            statement.execute("CREATE TABLE ITEM (ID INT PRIMARY KEY, NAME VARCHAR(40), PRICE INT)");
            statement.execute("INSERT INTO ITEM VALUES (1, 'pen', 10), (2, 'ink', 50), (3, 'pad', 20)");
        }
        try (Connection simulation = DriverManager.getConnection(SIMULATION_URL); Statement statement = simulation.createStatement()) {
            statement.execute("CREATE SCHEMA SIM");
        }

        // DriverManager loads the driver on first use, and the driver registers at that moment.
        // Prices below 30 give "1 pen" and "3 pad".
        try (Connection connection = DriverManager.getConnection(realURL)) {
            System.out.println("No rules (INACTIVE), items below 30: " + cheapItems(connection));
        }
        List<String> registrations = readBack("registrations");
        if (registrations.isEmpty()) {
            Thread.sleep(1000);
            System.out.println("Not registered. The stand-in refused:");
            readBack("refused").forEach(line -> System.out.println("  " + line));
            return;
        }
        System.out.println("Registered: " + registrations.get(0));
        // Nothing is learned while the driver is INACTIVE. If SIM.ITEM does not exist, query
        // prints the error text.
        System.out.println("  SIM.ITEM: " + query("SELECT ID, NAME FROM SIM.ITEM ORDER BY ID"));

        String condition = "condition { type: URL string_condition: '" + realURL.replace("127.0.0.1", "localhost") + "' }";
        Files.writeString(configuration, "stubs { " + condition + "\n  activities { type: JDBC jdbc_activity { id: 'learn-shop' mode: LEARN"
                + " simulationURL: '" + SIMULATION_URL + "' simulation_schema: 'SIM' } } }\n"
                + "recorders { " + condition + "\n  activities { type: RECORDING recording { id: 'record-shop' } } }\n");
        System.out.println("The stand-in's configuration now:\n" + Files.readString(configuration));
        // the driver polls for its configuration every 5 seconds
        Thread.sleep(6000);

        // A new connection is opened only after the driver has had time to poll the LEARN rule.
        try (Connection connection = DriverManager.getConnection(realURL)) {
            System.out.println("LEARN by the server's rule:");
            System.out.println("  items below 30: " + cheapItems(connection));
            // learning runs on the driver's worker threads: the insert waits for the table to be learned
            waitFor("SELECT COUNT(*) FROM SIM.ITEM", "3");
            System.out.println("  insert cap: " + update(connection, "INSERT INTO ITEM (ID, NAME, PRICE) VALUES (?, ?, ?)", 4, "cap", 5) + " row");
        }
        // The insert reaches SIM.ITEM on a worker thread, so the count goes from 3 to 4 only after
        // a delay.
        waitFor("SELECT COUNT(*) FROM SIM.ITEM", "4");
        // the events are recorded from the driver's worker threads, log events posted from its logger thread
        Thread.sleep(500);
        System.out.println("  SIM.ITEM: " + query("SELECT ID, NAME FROM SIM.ITEM ORDER BY ID"));
        System.out.println("Recorded events the stand-in holds:");
        readBack("events").forEach(line -> System.out.println("  " + line));
        System.out.println("Log events the stand-in holds:");
        readBack("logs").forEach(line -> System.out.println("  " + line));
        real.stop();
    }

    /**
     * Waits up to 100 tries, 100 ms apart (about 10 s). On timeout it returns without any error,
     * and the caller carries on.
     */
    private static void waitFor(String query, String answer) throws Exception {
        for (int wait = 0; wait < 100 && !query(query).equals(List.of(answer)); wait++) {
            Thread.sleep(100);
        }
    }

    /** What the stand-in kept of a kind, one line each. */
    private static List<String> readBack(String kind) throws Exception {
        // Fails with an IOException if nothing answers on 7819, and main then exits with status 1.
        try (InputStream in = new URL(STAND_IN + "stand-in/" + kind).openStream()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // An empty body gives an empty list, since splitting "" would yield [""]. split also
            // drops trailing empty strings, so "a\nb\n" gives [a, b].
            return text.isEmpty() ? List.of() : List.of(text.split("\n"));
        }
    }

    private static List<String> cheapItems(Connection connection) throws SQLException {
        try (PreparedStatement query = connection.prepareStatement("SELECT ID, NAME FROM ITEM WHERE PRICE < ? ORDER BY ID")) {
            query.setInt(1, 30);
            return rows(query.executeQuery());
        }
    }

    private static int update(Connection connection, String sql, Object... parameters) throws SQLException {
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < parameters.length; i++) {
                statement.setObject(i + 1, parameters[i]);
            }
            return statement.executeUpdate();
        }
    }

    /** Reads the simulation database directly. */
    private static List<String> query(String sql) throws SQLException {
        try (Connection connection = DriverManager.getConnection(SIMULATION_URL); Statement statement = connection.createStatement()) {
            return rows(statement.executeQuery(sql));
        } catch (SQLException e) {
            return List.of(e.getMessage());
        }
    }

    private static List<String> rows(ResultSet rows) throws SQLException {
        List<String> found = new ArrayList<>();
        try (rows) {
            while (rows.next()) {
                StringBuilder row = new StringBuilder();
                for (int column = 1; column <= rows.getMetaData().getColumnCount(); column++) {
                    row.append(column == 1 ? "" : " ").append(rows.getString(column));
                }
                found.add(row.toString());
            }
        }
        return found;
    }
}
