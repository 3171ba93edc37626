/*
 * Checks what DriverManager hands back with the driver present. H2 in-memory connections and
 * statements come back proxied, and the real driver's exception passes through unchanged.
 * Excluded, not-included or switched-off URLs get plain H2 connections. Properties a test sets are
 * cleared after each test.
 */
package com.zaldarex.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.ghv.jdbc.common.DriverUtils;
import com.zaldarex.jdbc.proxy.fixed.GHStatement;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.h2.jdbc.JdbcConnection;
import org.h2.jdbc.JdbcSQLSyntaxErrorException;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class DriverTest {

    @AfterEach
    void clearSettings() {
        // Cleared after every test so one test's includes, excludes or proxy switch cannot change
        // which driver the next test gets.
        System.clearProperty("com.zaldarex.jdbc.includes");
        System.clearProperty("com.zaldarex.jdbc.excludes");
        System.clearProperty(DriverUtils.PROXY_PROPERTY);
    }

    @Test
    void passesStatementsThroughToTheRealDatabase() throws Exception {
        try (Connection connection = DriverManager.getConnection("jdbc:h2:mem:driver;DB_CLOSE_DELAY=-1", "sa", "")) {
            // The connection is a dynamic proxy, while a plain statement is the fixed GHStatement
            // class.
            assertTrue(Proxy.isProxyClass(connection.getClass()));
            try (Statement statement = connection.createStatement()) {
                assertInstanceOf(GHStatement.class, statement);
                statement.execute("CREATE TABLE ITEM (ID INT PRIMARY KEY, NAME VARCHAR(20))");
            }
            try (PreparedStatement insert = connection.prepareStatement("INSERT INTO ITEM VALUES (?, ?)")) {
                insert.setInt(1, 1);
                insert.setString(2, "pen");
                assertEquals(1, insert.executeUpdate());
            }
            try (PreparedStatement query = connection.prepareStatement("SELECT NAME FROM ITEM WHERE ID = ?")) {
                query.setInt(1, 1);
                ResultSet rs = query.executeQuery();
                assertTrue(rs.next());
                assertEquals("pen", rs.getString(1));
                // The result set's statement and the statement's connection are the proxies the
                // application holds, not H2's own objects.
                assertSame(query, rs.getStatement());
                assertSame(connection, query.getConnection());
            }
        }
    }

    @Test
    void aPreparedStatementFailsWithTheRealDriversException() throws Exception {
        try (Connection connection = DriverManager.getConnection("jdbc:h2:mem:prepare");
                PreparedStatement query = connection.prepareStatement("SELECT X FROM MISSING WHERE X = ?")) {
            // The failure surfaces on setInt rather than on prepareStatement, and as H2's own
            // exception type.
            assertThrows(JdbcSQLSyntaxErrorException.class, () -> query.setInt(1, 1));
        }
    }

    @Test
    void leavesExcludedAndNotIncludedURLsToTheRealDriver() throws Exception {
        // Excludes is given in upper case yet matches the lower-case URL, so the match ignores
        // case.
        System.setProperty("com.zaldarex.jdbc.excludes", "JDBC:H2:MEM:EXCLUDED");
        try (Connection connection = DriverManager.getConnection("jdbc:h2:mem:excluded")) {
            assertInstanceOf(JdbcConnection.class, connection);
        }
        // With includes set to another prefix, an H2 URL is not taken either.
        System.setProperty("com.zaldarex.jdbc.includes", "jdbc:postgresql:");
        try (Connection connection = DriverManager.getConnection("jdbc:h2:mem:other")) {
            assertInstanceOf(JdbcConnection.class, connection);
        }
    }

    @Test
    void doesNotProxyWhenTurnedOffForTheJVM() throws Exception {
        // With the proxy property false, acceptsURL is false and DriverManager falls back to H2's
        // own driver.
        System.setProperty(DriverUtils.PROXY_PROPERTY, "false");
        assertFalse(new Driver().acceptsURL("jdbc:h2:mem:off"));
        try (Connection connection = DriverManager.getConnection("jdbc:h2:mem:off")) {
            assertInstanceOf(JdbcConnection.class, connection);
        }
    }
}
