package com.hcl.products.suite.examples.jdbc;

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

import org.h2.tools.Server;

/**
 * The JDBC virtualisation driver (001, 029, 030) in LEARN and SIMULATE mode, as an application meets it. The real
 * database is H2, served on 127.0.0.1; the simulation database is an embedded Derby database with the schema SIM. In
 * LEARN a select, an insert, an update and two stored procedure calls (a return value, a result set) run on the real
 * database and are learned; the example prints what the simulation database then holds. Then it stops the real
 * database and, in SIMULATE, makes the same select and calls, which get the same answers.
 */
public final class JdbcModesExample {

    private static final String SIMULATION_URL = "jdbc:derby:memory:simulation;create=true";

    private JdbcModesExample() {
    }

    /** The stored procedure DISCOUNT: a price less 10%. */
    public static int discount(int price) {
        // Multiplies before dividing, and integer division truncates: 50 gives 45, 15 gives 13
        // (135 / 10).
        return price * 9 / 10;
    }

    /** The stored procedure CHEAP_ITEMS: the items below a price, as a result set. */
    public static ResultSet cheapItems(Connection connection, int below) throws SQLException {
        // H2 calls this through the alias CHEAP_ITEMS and passes its own connection as the first
        // argument. The statement stays open because closing it would also close the result set
        // that is returned.
        PreparedStatement query = connection.prepareStatement("SELECT ID, NAME FROM ITEM WHERE PRICE < ? ORDER BY ID");
        query.setInt(1, below);
        return query.executeQuery();
    }

    public static void main(String[] args) throws Exception {
        // the driver's settings; it asks to be the first of the JDBC drivers and proxies the H2 server's URLs
        System.setProperty("jdbc.drivers", "com.zaldarex.jdbc.Driver");
        System.setProperty("com.zaldarex.jdbc.includes", "jdbc:h2:tcp:");
        System.setProperty("com.zaldarex.jdbc.simulation.url", SIMULATION_URL);
        System.setProperty("com.zaldarex.jdbc.simulation.schema", "SIM");
        System.setProperty("com.zaldarex.jdbc.simulateProcedures", "true");

        int port;
        // Port 0 lets the system pick a free port. The socket is closed before H2 binds that port.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // -ifNotExists lets a TCP client create mem:shop. DB_CLOSE_DELAY=-1 keeps the in-memory
        // database alive after the setup connection closes, so ITEM and the aliases are still
        // there for the application.
        Server real = Server.createTcpServer("-tcpPort", String.valueOf(port), "-ifNotExists").start();
        // The setup below goes through H2's own driver rather than DriverManager, so the
        // virtualisation driver neither sees nor learns it.
        String realURL = "jdbc:h2:tcp://127.0.0.1:" + port + "/mem:shop;DB_CLOSE_DELAY=-1";
        // the databases as they stand before the application starts
        try (Connection setup = new org.h2.Driver().connect(realURL, new Properties()); Statement statement = setup.createStatement()) {
            statement.execute("CREATE TABLE ITEM (ID INT PRIMARY KEY, NAME VARCHAR(40), PRICE INT)");
            statement.execute("INSERT INTO ITEM VALUES (1, 'pen', 10), (2, 'ink', 50), (3, 'pad', 20)");
            // The alias names the static method by its class name, so this class must be loadable
            // by the H2 server. Here the server runs in the same JVM.
            statement.execute("CREATE ALIAS DISCOUNT FOR \"" + JdbcModesExample.class.getName() + ".discount\"");
            statement.execute("CREATE ALIAS CHEAP_ITEMS FOR \"" + JdbcModesExample.class.getName() + ".cheapItems\"");
        }
        try (Connection simulation = DriverManager.getConnection(SIMULATION_URL); Statement statement = simulation.createStatement()) {
            // The schema must exist before LEARN, since learned tables are written into SIM.
            statement.execute("CREATE SCHEMA SIM");
        }

        // Each phase sets the mode before it opens its connection to the same URL.
        System.setProperty("com.zaldarex.jdbc.mode", "LEARN");
        try (Connection connection = DriverManager.getConnection(realURL)) {
            System.out.println("LEARN, on the real database:");
            // Before the insert, prices below 30 give "1 pen" and "3 pad".
            System.out.println("  items below 30: " + cheapItems(connection));
            System.out.println("  insert cap: " + update(connection, "INSERT INTO ITEM (ID, NAME, PRICE) VALUES (?, ?, ?)", 4, "cap", 5) + " row");
            System.out.println("  rename 2 to ink2: " + update(connection, "UPDATE ITEM SET NAME = ? WHERE ID = ?", "ink2", 2) + " row");
            // After the insert, cap (price 5) is added as "4 cap". The renamed item 2 costs 50, so
            // it does not appear.
            System.out.println("  items below 30: " + cheapItems(connection));
            System.out.println("  DISCOUNT(50): " + callDiscount(connection, 50));
            System.out.println("  CHEAP_ITEMS(30): " + callCheapItems(connection, 30));
        }
        // learning runs on the driver's worker threads
        for (int wait = 0; wait < 100 && !query("SELECT COUNT(*) FROM SIM.COM_IBM_STATEMENTS").equals(List.of("5")); wait++) {
            Thread.sleep(100);
        }
        // The loop above tries up to 100 times, 100 ms apart (about 10 s), and then goes on
        // whatever the count. While the table is missing, query returns the error text, which
        // never equals "5".
        System.out.println("The simulation database now holds:");
        System.out.println("  SIM.ITEM: " + query("SELECT ID, NAME, PRICE FROM SIM.ITEM ORDER BY ID"));
        System.out.println("  SIM.COM_IBM_STATEMENTS: " + query("SELECT CAST(STATEMENT AS VARCHAR(200)) FROM SIM.COM_IBM_STATEMENTS"));
        System.out.println("  SIM.COM_IBM_STPR: " + query("SELECT PROC_NAME, PROC_TABLE_NAME FROM SIM.COM_IBM_STPR ORDER BY PROC_TABLE_NAME"));
        System.out.println("  SIM.COM_IBM_STPR_1: " + query("SELECT * FROM SIM.COM_IBM_STPR_1"));
        System.out.println("  SIM.COM_IBM_STPR_RESULTSETS: " + query("SELECT * FROM SIM.COM_IBM_STPR_RESULTSETS"));

        // The real server is stopped first, so every answer in SIMULATE has to come from the
        // simulation database.
        real.stop();
        System.setProperty("com.zaldarex.jdbc.mode", "SIMULATE");
        try (Connection connection = DriverManager.getConnection(realURL)) {
            System.out.println("SIMULATE, with the real database stopped:");
            System.out.println("  items below 30: " + cheapItems(connection));
            System.out.println("  DISCOUNT(50): " + callDiscount(connection, 50));
            System.out.println("  CHEAP_ITEMS(30): " + callCheapItems(connection, 30));
            System.out.println("  raise pen to 12: " + update(connection, "UPDATE ITEM SET PRICE = ? WHERE ID = ?", 12, 1) + " row");
        }
        System.out.println("  SIM.ITEM: " + query("SELECT ID, NAME, PRICE FROM SIM.ITEM ORDER BY ID"));
        // the driver's statement events are sent from worker threads that idle for a minute
        System.exit(0);
    }

    private static List<String> cheapItems(Connection connection) throws SQLException {
        try (PreparedStatement query = connection.prepareStatement("SELECT ID, NAME FROM ITEM WHERE PRICE < ? ORDER BY ID")) {
            query.setInt(1, 30);
            return rows(query.executeQuery());
        }
    }

    private static int callDiscount(Connection connection, int price) throws SQLException {
        try (CallableStatement call = connection.prepareCall("{? = call DISCOUNT(?)}")) {
            call.registerOutParameter(1, Types.INTEGER);
            call.setInt(2, price);
            call.execute();
            return call.getInt(1);
        }
    }

    private static List<String> callCheapItems(Connection connection, int below) throws SQLException {
        try (CallableStatement call = connection.prepareCall("{call CHEAP_ITEMS(?)}")) {
            call.setInt(1, below);
            return rows(call.executeQuery());
        }
    }

    /**
     * Parameters are bound in order to placeholders 1, 2, …; their number must match the
     * placeholders in the SQL.
     */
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
        // Any SQLException becomes a one-element list holding its message. A missing table
        // therefore prints, or fails a comparison, instead of throwing.
        try (Connection connection = DriverManager.getConnection(SIMULATION_URL); Statement statement = connection.createStatement()) {
            return rows(statement.executeQuery(sql));
        } catch (SQLException e) {
            return List.of(e.getMessage());
        }
    }

    /**
     * Closes the result set it is given. Each row is its columns joined by single spaces, and a
     * null column shows as "null". No rows gives an empty list.
     */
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
