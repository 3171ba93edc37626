package com.zaldarex.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;

import org.junit.jupiter.api.Test;

class ConnectionPoolDataSourceTest {

    /**
     * DB_CLOSE_DELAY=-1 keeps the in-memory database alive between connections, so the second
     * logical connection still sees the table.
     */
    private static final String URL = "jdbc:h2:mem:pool;DB_CLOSE_DELAY=-1";

    @Test
    void poolsProxyConnectionsOfTheRealDataSource() throws Exception {
        ConnectionPoolDataSource dataSource = new ConnectionPoolDataSource();
        dataSource.setDataSourceClass("org.h2.jdbcx.JdbcDataSource");
        dataSource.setLiveDatabaseURL(URL);
        dataSource.setURL(URL);
        dataSource.setUser("sa");
        PooledConnection pooled = dataSource.getPooledConnection();
        List<ConnectionEvent> closed = new ArrayList<>();
        pooled.addConnectionEventListener(new ConnectionEventListener() {
            @Override
            public void connectionClosed(ConnectionEvent event) {
                closed.add(event);
            }

            @Override
            public void connectionErrorOccurred(ConnectionEvent event) {
            }
        });
        try (Connection connection = pooled.getConnection(); Statement statement = connection.createStatement()) {
            // The connection handed out is a proxy, not H2's own connection.
            assertTrue(Proxy.isProxyClass(connection.getClass()));
            statement.execute("CREATE TABLE POOLED (ID INT)");
            statement.execute("INSERT INTO POOLED VALUES (7)");
        }
        // Closing the logical connection fires exactly one connectionClosed event, and the pooled
        // connection can still be used afterwards.
        assertEquals(1, closed.size());
        try (Connection again = pooled.getConnection(); ResultSet rs = again.createStatement().executeQuery("SELECT ID FROM POOLED")) {
            assertTrue(rs.next());
            assertEquals(7, rs.getInt(1));
        }
        pooled.close();
    }

    @Test
    void refusesAMissingLiveDatabaseURL() {
        ConnectionPoolDataSource dataSource = new ConnectionPoolDataSource();
        dataSource.setDataSourceClass("org.h2.jdbcx.JdbcDataSource");
        // Without a live database URL no pooled connection is made, and the call fails with
        // SQLException.
        assertThrows(SQLException.class, dataSource::getPooledConnection);
    }

    @Test
    void xaConnectionsCarryTheRealXAResource() throws Exception {
        XADataSource dataSource = new XADataSource();
        dataSource.setDataSourceClass("org.h2.jdbcx.JdbcDataSource");
        dataSource.setURL("jdbc:h2:mem:xa");
        javax.sql.XAConnection xa = dataSource.getXAConnection("sa", "");
        // The XA resource comes from the underlying H2 XA connection.
        assertNotNull(xa.getXAResource());
        try (Connection connection = xa.getConnection(); ResultSet rs = connection.createStatement().executeQuery("SELECT 1")) {
            assertTrue(rs.next());
        }
        xa.close();
    }
}
