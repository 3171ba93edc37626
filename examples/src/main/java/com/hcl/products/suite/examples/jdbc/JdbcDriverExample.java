package com.hcl.products.suite.examples.jdbc;

import com.zaldarex.jdbc.ConnectionPoolDataSource;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.PooledConnection;

/**
 * The JDBC virtualisation driver (001, 029, 030) as an application meets it, in INACTIVE mode: through
 * DriverManager with an H2 and a PostgreSQL URL, once with a URL its excludes refuse, and through its
 * ConnectionPoolDataSource. PostgreSQL is taken from the system properties example.pg.url, .user and
 * .password (default: database, user and password jdbcexample on 127.0.0.1:5432).
 */
public final class JdbcDriverExample {

    private static final String H2_URL = "jdbc:h2:mem:example;DB_CLOSE_DELAY=-1";

    private JdbcDriverExample() {
    }

    public static void main(String[] args) throws Exception {
        // the driver's settings; it asks to be the first of the JDBC drivers
        System.setProperty("jdbc.drivers", "com.zaldarex.jdbc.Driver");
        // The mode and excludes are set before the driver's first connection.
        System.setProperty("com.zaldarex.jdbc.mode", "INACTIVE");
        System.setProperty("com.zaldarex.jdbc.excludes", "jdbc:h2:mem:excluded");
        String pgUrl = System.getProperty("example.pg.url", "jdbc:postgresql://127.0.0.1:5432/jdbcexample");
        String pgUser = System.getProperty("example.pg.user", "jdbcexample");
        String pgPassword = System.getProperty("example.pg.password", "jdbcexample");

        // DB_CLOSE_DELAY=-1 keeps the in-memory database after its last connection closes, so the
        // pool below opens the same database.
        try (Connection h2 = DriverManager.getConnection(H2_URL, "sa", "")) {
            useTable("DriverManager, H2", h2);
        }
        try (Connection postgres = DriverManager.getConnection(pgUrl, pgUser, pgPassword)) {
            useTable("DriverManager, PostgreSQL", postgres);
        }
        // Matches the excludes, so describe shows what the driver hands back for a refused URL.
        try (Connection excluded = DriverManager.getConnection("jdbc:h2:mem:excluded")) {
            System.out.println("DriverManager, excluded URL: " + describe(excluded));
        }

        usePool("ConnectionPoolDataSource, H2", "org.h2.jdbcx.JdbcDataSource", H2_URL, "sa", "");
        usePool("ConnectionPoolDataSource, PostgreSQL", "org.postgresql.ds.PGSimpleDataSource", pgUrl, pgUser, pgPassword);
        // the driver's statement events are sent from worker threads that idle for a minute
        System.exit(0);
    }

    /**
     * The data source class is named as a string, so H2 and PostgreSQL share this method.
     */
    private static void usePool(String label, String dataSourceClass, String url, String user, String password) throws SQLException {
        ConnectionPoolDataSource dataSource = new ConnectionPoolDataSource();
        dataSource.setDataSourceClass(dataSourceClass);
        dataSource.setLiveDatabaseURL(url);
        dataSource.setURL(url);
        PooledConnection pooled = dataSource.getPooledConnection(user, password);
        // The try closes the connection handle. finally closes the pooled connection even when
        // useTable throws.
        try (Connection connection = pooled.getConnection()) {
            useTable(label, connection);
        } finally {
            pooled.close();
        }
    }

    /** Creates a table, inserts two rows with a prepared statement and reads them back. */
    private static void useTable(String label, Connection connection) throws SQLException {
        System.out.println(label + ": " + describe(connection));
        try (Statement statement = connection.createStatement()) {
            // The drop lets a rerun on a kept PostgreSQL database create the table afresh.
            statement.execute("DROP TABLE IF EXISTS example_item");
            statement.execute("CREATE TABLE example_item (id INT PRIMARY KEY, name VARCHAR(40))");
        }
        try (PreparedStatement insert = connection.prepareStatement("INSERT INTO example_item (id, name) VALUES (?, ?)")) {
            String[] names = { "pen", "ink" };
            for (int i = 0; i < names.length; i++) {
                // ids start at 1, so "pen" is 1 and "ink" is 2.
                insert.setInt(1, i + 1);
                insert.setString(2, names[i]);
                insert.executeUpdate();
            }
        }
        try (PreparedStatement query = connection.prepareStatement("SELECT id, name FROM example_item WHERE id >= ? ORDER BY id")) {
            // id >= 1 selects both rows, in id order.
            query.setInt(1, 1);
            try (ResultSet rows = query.executeQuery()) {
                while (rows.next()) {
                    System.out.println("  row " + rows.getInt(1) + " " + rows.getString(2));
                }
            }
        }
    }

    private static String describe(Connection connection) throws SQLException {
        // A proxy class means the driver wrapped the connection. Otherwise the real driver's class
        // is named.
        return (Proxy.isProxyClass(connection.getClass()) ? "proxy connection" : "real connection " + connection.getClass().getName())
                + " to " + connection.getMetaData().getDatabaseProductName();
    }
}
