/*
 * Runs the driver through its modes against a real H2 TCP server, with settings passed as system
 * properties under com.zaldarex.jdbc. The tests share static state and must run in their Order.
 * Test 1 learns into the Derby database, and test 2 reads that data back once the real server is
 * down. Test 4 learns again into the same Derby database. Every setting is cleared once all tests
 * have run.
 */
package com.zaldarex.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.h2.tools.Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** LEARN into an embedded Derby database without a simulation schema, then SIMULATE with the real H2 database stopped. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class DriverModesTest {

    /**
     * In-memory Derby database created on first connect. It lives as long as the JVM, so what one
     * test learns is still there for the later ones.
     */
    private static final String SIMULATION_URL = "jdbc:derby:memory:modes;create=true";
    private static Server real;
    private static String realURL;

    /**
     * Java body of the DISCOUNT alias created on the real database. It uses integer arithmetic, so
     * 50 gives 450 / 10 = 45.
     */
    public static int discount(int price) {
        return price * 9 / 10;
    }

    @BeforeAll
    static void startRealDatabase() throws Exception {
        // Binds port 0 so the OS picks a free port, then closes the socket so the H2 TCP server
        // can take that port.
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // -ifNotExists lets a remote client create the mem:modes database on its first connect.
        real = Server.createTcpServer("-tcpPort", String.valueOf(port), "-ifNotExists").start();
        // DB_CLOSE_DELAY=-1 keeps the in-memory database while no connection is open, so data
        // survives from one connection to the next.
        realURL = "jdbc:h2:tcp://127.0.0.1:" + port + "/mem:modes;DB_CLOSE_DELAY=-1";
        // Seeds the real database past the driver: ITEM with prices 10, 50 and 20, OTHER with one
        // row, and the DISCOUNT function bound to the static method above.
        update(realURL, "CREATE TABLE ITEM (ID INT PRIMARY KEY, NAME VARCHAR(40), PRICE INT)",
                "INSERT INTO ITEM VALUES (1, 'pen', 10), (2, 'ink', 50), (3, 'pad', 20)", "CREATE TABLE OTHER (X INT)",
                "INSERT INTO OTHER VALUES (7)", "CREATE ALIAS DISCOUNT FOR \"" + DriverModesTest.class.getName() + ".discount\"");
        // Only URLs with this prefix go through the driver. The Derby checks on SIMULATION_URL
        // reach Derby directly.
        System.setProperty("com.zaldarex.jdbc.includes", "jdbc:h2:tcp:");
        System.setProperty("com.zaldarex.jdbc.simulation.url", SIMULATION_URL);
        System.setProperty("com.zaldarex.jdbc.simulateProcedures", "true");
        System.setProperty("com.zaldarex.jdbc.passthru", "true");
        // Lets an empty simulated answer on ITEM fall back to the real database, which test 2
        // needs for the row with ID 5.
        System.setProperty("com.zaldarex.jdbc.passthru.emptyResultTables", "ITEM");
    }

    @AfterAll
    static void stop() {
        real.stop();
        // Also clears mode, which each test sets, so no setting leaks into other test classes
        // running in the same JVM.
        for (String setting : new String[] { "includes", "simulation.url", "simulateProcedures", "passthru", "passthru.emptyResultTables", "mode" }) {
            System.clearProperty("com.zaldarex.jdbc." + setting);
        }
    }

    @Test
    @Order(1)
    void learnCopiesWhatStatementsTouchIntoTheSimulationDatabase() throws Exception {
        System.setProperty("com.zaldarex.jdbc.mode", "LEARN");
        try (Connection connection = DriverManager.getConnection(realURL)) {
            // Prices below 30 are pen (10) and pad (20); ink at 50 is left out.
            assertEquals(List.of("1 pen", "3 pad"), cheapItems(connection));
            update(connection, "INSERT INTO ITEM (ID, NAME, PRICE) VALUES (?, ?, ?)", 4, "cap", 5);
            update(connection, "UPDATE ITEM SET NAME = ? WHERE ID = ?", "ink2", 2);
            // The call reaches the real DISCOUNT: 50 * 9 / 10 = 45.
            assertEquals(45, discount(connection, 50));
        }
        // Polls because learning runs asynchronously. The expected rows show both the insert of
        // row 4 and the update of row 2 applied.
        eventually(() -> query(SIMULATION_URL, "SELECT ID, NAME FROM ITEM ORDER BY ID").equals(List.of("1 pen", "2 ink2", "3 pad", "4 cap")));
        // The recorded statement text has the bound value 30 written where the placeholder was.
        assertTrue(query(SIMULATION_URL, "SELECT CAST(STATEMENT AS VARCHAR(200)) FROM COM_IBM_STATEMENTS")
                .contains("SELECT ID, NAME FROM ITEM WHERE PRICE < 30 ORDER BY ID"));
    }

    @Test
    @Order(2)
    void simulateAnswersFromTheSimulationDatabase() throws Exception {
        System.setProperty("com.zaldarex.jdbc.mode", "SIMULATE");
        // Row 5 is added past the driver, so the simulation database never learned it.
        update(realURL, "INSERT INTO ITEM VALUES (5, 'box', 70)");
        try (Connection connection = DriverManager.getConnection(realURL)) {
            // a table never learned, and an empty simulated result of an empty-result table, go to the real database
            assertEquals(List.of("7"), query(connection, "SELECT X FROM OTHER"));
            assertEquals(List.of("box"), query(connection, "SELECT NAME FROM ITEM WHERE ID = 5"));
        }
        // From here on the real server is gone, so every answer below must come from the
        // simulation database.
        real.stop();
        try (Connection connection = DriverManager.getConnection(realURL)) {
            // Same query as during LEARN, now also listing cap (price 5), which was inserted while
            // learning.
            assertEquals(List.of("1 pen", "3 pad", "4 cap"), cheapItems(connection));
            // The update is applied to the simulation database and reports one changed row, which
            // is checked directly in Derby afterwards.
            assertEquals(1, update(connection, "UPDATE ITEM SET PRICE = ? WHERE ID = ?", 12, 1));
            assertEquals(45, discount(connection, 50));
        }
        assertEquals(List.of("12"), query(SIMULATION_URL, "SELECT PRICE FROM ITEM WHERE ID = 1"));
    }

    @Test
    @Order(3)
    void validateRunsStatementsOnTheRealDatabase() throws Exception {
        System.setProperty("com.zaldarex.jdbc.mode", "VALIDATE");
        // Points includes at a fresh in-memory H2 URL, since the TCP server was stopped in test 2.
        System.setProperty("com.zaldarex.jdbc.includes", "jdbc:h2:mem:validate");
        try (Connection connection = DriverManager.getConnection("jdbc:h2:mem:validate")) {
            assertEquals(List.of("H2"), query(connection, "SELECT 'H2'"));
        }
    }

    @Test
    @Order(4)
    void learnLeavesTheTouchedRowsAsTheRealDatabaseHasThemWithoutPauses() throws Exception {
        System.setProperty("com.zaldarex.jdbc.mode", "LEARN");
        // The URL passed to DriverManager adds DB_CLOSE_DELAY=-1 but still starts with this
        // prefix, so the driver takes it.
        System.setProperty("com.zaldarex.jdbc.includes", "jdbc:h2:mem:pace");
        String url = "jdbc:h2:mem:pace;DB_CLOSE_DELAY=-1";
        // Seeded past the driver, so the simulation database learns STOCK only through the
        // statements below.
        update(url, "CREATE TABLE STOCK (SKU VARCHAR(8) PRIMARY KEY, QTY INT)", "INSERT INTO STOCK VALUES ('A', 40), ('B', 13), ('C', 7)");
        try (Connection connection = DriverManager.getConnection(url)) {
            // Reads every row, so all three SKUs are touched before the updates and the delete.
            query(connection, "SELECT SKU FROM STOCK");
            update(connection, "UPDATE STOCK SET QTY = QTY - ? WHERE SKU = ?", 5, "B");
            update(connection, "UPDATE STOCK SET QTY = QTY + ? WHERE SKU = ?", 100, "C");
            update(connection, "DELETE FROM STOCK WHERE SKU = ?", "A");
        }
        // B is 13 - 5 = 8, C is 7 + 100 = 107, and A is gone after the delete: the rows as the
        // real database ends with them.
        assertEquals(List.of("B 8", "C 107"), query(SIMULATION_URL, "SELECT SKU, QTY FROM STOCK ORDER BY SKU"));
    }

    /**
     * Runs the parameterised query with a limit of 30. This is the statement text the LEARN test
     * looks for afterwards.
     */
    private static List<String> cheapItems(Connection connection) throws Exception {
        try (PreparedStatement query = connection.prepareStatement("SELECT ID, NAME FROM ITEM WHERE PRICE < ? ORDER BY ID")) {
            query.setInt(1, 30);
            return rows(query.executeQuery());
        }
    }

    /**
     * Uses the JDBC call escape: parameter 1 is the registered integer result, parameter 2 the
     * price.
     */
    private static int discount(Connection connection, int price) throws Exception {
        try (CallableStatement call = connection.prepareCall("{? = call DISCOUNT(?)}")) {
            call.registerOutParameter(1, Types.INTEGER);
            call.setInt(2, price);
            call.execute();
            return call.getInt(1);
        }
    }

    /**
     * Binds each value by position through setObject and returns the update count from whichever
     * database answers.
     */
    private static int update(Connection connection, String sql, Object... parameters) throws Exception {
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < parameters.length; i++) {
                statement.setObject(i + 1, parameters[i]);
            }
            return statement.executeUpdate();
        }
    }

    /** Straight to the database, past the driver. */
    private static void update(String url, String... sql) throws Exception {
        // Creating org.h2.Driver directly skips DriverManager's lookup; the statements run in
        // order on one connection.
        try (Connection connection = new org.h2.Driver().connect(url, new Properties()); Statement statement = connection.createStatement()) {
            for (String each : sql) {
                statement.execute(each);
            }
        }
    }

    private static List<String> query(String url, String sql) throws Exception {
        try (Connection connection = DriverManager.getConnection(url)) {
            return query(connection, sql);
        }
    }

    private static List<String> query(Connection connection, String sql) throws Exception {
        try (Statement statement = connection.createStatement()) {
            return rows(statement.executeQuery(sql));
        }
    }

    /**
     * Each row becomes its column values joined by single spaces, e.g. ID 1 and NAME pen give "1
     * pen"; the result set is closed here.
     */
    private static List<String> rows(ResultSet rows) throws Exception {
        List<String> found = new ArrayList<>();
        while (rows.next()) {
            StringBuilder row = new StringBuilder(rows.getString(1));
            for (int column = 2; column <= rows.getMetaData().getColumnCount(); column++) {
                row.append(' ').append(rows.getString(column));
            }
            found.add(row.toString());
        }
        rows.close();
        return found;
    }

    /** Learning runs on the driver's worker threads: the tables may not be there yet. */
    private static void eventually(Callable<Boolean> condition) throws Exception {
        // Allows ten seconds, checking every 100 ms. The assertion fails the test once the
        // deadline has passed.
        long end = System.currentTimeMillis() + 10_000;
        while (!holds(condition)) {
            assertTrue(System.currentTimeMillis() < end, "the simulation database was not learned in time");
            Thread.sleep(100);
        }
    }

    /**
     * An SQLException, such as a table Derby does not have yet, counts as not yet true, so polling
     * goes on.
     */
    private static boolean holds(Callable<Boolean> condition) throws Exception {
        try {
            return condition.call();
        } catch (SQLException e) {
            return false;
        }
    }
}
