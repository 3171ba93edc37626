/*
 * Exercises a pooling data source and an XA data source that wrap an H2 data source, named either
 * by class or through JNDI. Each test configures a data source with setters, asks for a pooled or
 * XA connection and uses it. The pooled test checks that the handed-out connection is a dynamic
 * proxy, that closing it fires one connectionClosed event, and that the same PooledConnection
 * hands out a second working connection. The JNDI tests share the static BOUND map, which the
 * Names factory reads once system properties select it. Afterwards they count the H2 sessions
 * still open to see that closing the pooled connection left none behind.
 */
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
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.naming.Context;
import javax.naming.spi.InitialContextFactory;
import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.jupiter.api.Test;

class ConnectionPoolDataSourceTest {

    /**
     * DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection closes, so
     * the table made through the first logical connection is still there for the second.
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
        // Closing the logical connection at the end of this block is expected to notify the
        // listener exactly once, as the size check after the block shows.
        try (Connection connection = pooled.getConnection(); Statement statement = connection.createStatement()) {
            assertTrue(Proxy.isProxyClass(connection.getClass()));
            statement.execute("CREATE TABLE POOLED (ID INT)");
            statement.execute("INSERT INTO POOLED VALUES (7)");
        }
        assertEquals(1, closed.size());
        // A second logical connection from the same PooledConnection must read the row the first
        // one inserted, the value 7.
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
        // With only the class set and no live database URL, asking for a pooled connection is
        // expected to fail with SQLException instead of returning a connection.
        assertThrows(SQLException.class, dataSource::getPooledConnection);
    }

    @Test
    void xaConnectionsCarryTheRealXAResource() throws Exception {
        XADataSource dataSource = new XADataSource();
        dataSource.setDataSourceClass("org.h2.jdbcx.JdbcDataSource");
        dataSource.setURL("jdbc:h2:mem:xa");
        // The credentials go in the call itself, and the resulting XAConnection must expose a
        // non-null XAResource as well as a connection that can run a query.
        javax.sql.XAConnection xa = dataSource.getXAConnection("sa", "");
        assertNotNull(xa.getXAResource());
        try (Connection connection = xa.getConnection(); ResultSet rs = connection.createStatement().executeQuery("SELECT 1")) {
            assertTrue(rs.next());
        }
        xa.close();
    }

    @Test
    void closesTheRealXAConnectionOfAJndiName() throws Exception {
        // The two tests differ only in the mode value, INACTIVE or SIMULATE, and each uses its own
        // in-memory database name so one test's sessions cannot show up in the other's count.
        assertEquals(0, sessionsLeftAfterUseThroughJndi("INACTIVE", "jdbc:h2:mem:jndireal;DB_CLOSE_DELAY=-1"));
    }

    @Test
    void closesTheSimulationXAConnectionOfAJndiName() throws Exception {
        assertEquals(0, sessionsLeftAfterUseThroughJndi("SIMULATE", "jdbc:h2:mem:jndisim;DB_CLOSE_DELAY=-1"));
    }

    /** The names {@link Names} binds. */
    static final Map<String, Object> BOUND = new HashMap<>();

    /** A JNDI context that only looks up {@link #BOUND}. */
    public static class Names implements InitialContextFactory {
        @Override
        public Context getInitialContext(Hashtable<?, ?> environment) {
            // Every Context method answers with the BOUND value stored under the string form of
            // its first argument, so lookup("jdbc/real") returns whatever was put there and an
            // unknown name gives null.
            return (Context) Proxy.newProxyInstance(Names.class.getClassLoader(), new Class<?>[] { Context.class },
                    (context, method, args) -> BOUND.get(String.valueOf(args[0])));
        }
    }

    /**
     * Binds the database as an XADataSource only, as the real and the simulation JNDI name, uses and
     * closes a pooled connection in the mode, and counts the database's sessions left besides the counting one.
     */
    private static int sessionsLeftAfterUseThroughJndi(String mode, String url) throws Exception {
        // This H2 data source sits behind the XA-only proxy and is also used directly afterwards
        // to count sessions.
        JdbcDataSource database = new JdbcDataSource();
        database.setURL(url);
        database.setUser("sa");
        // The proxy implements only javax.sql.XADataSource, so the bound object is not a plain
        // DataSource or ConnectionPoolDataSource, and each call is forwarded to the H2 data source
        // by reflection.
        Object xaOnly = Proxy.newProxyInstance(ConnectionPoolDataSourceTest.class.getClassLoader(), new Class<?>[] { javax.sql.XADataSource.class },
                (proxy, method, args) -> method.invoke(database, args));
        BOUND.put("jdbc/real", xaOnly);
        BOUND.put("jdbc/simulation", xaOnly);
        // The JNDI factory, mode, simulation URL and schema must be set before the pooled
        // connection is requested, because the code under test reads them from system properties.
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, Names.class.getName());
        System.setProperty("com.zaldarex.jdbc.mode", mode);
        System.setProperty("com.zaldarex.jdbc.simulation.url", url);
        System.setProperty("com.zaldarex.jdbc.simulation.schema", "PUBLIC");
        try {
            ConnectionPoolDataSource dataSource = new ConnectionPoolDataSource();
            dataSource.setLiveJNDIName("jdbc/real");
            dataSource.setSimulationJNDIName("jdbc/simulation");
            dataSource.setLiveDatabaseURL(url);
            PooledConnection pooled = dataSource.getPooledConnection();
            // Asking for the metadata makes a real use of the logical connection before the pooled
            // connection is closed.
            pooled.getConnection().getMetaData();
            pooled.close();
        } finally {
            // The properties are cleared in finally so that a failure above cannot leave the
            // factory or mode set for other tests in the same JVM.
            for (String setting : new String[] { Context.INITIAL_CONTEXT_FACTORY, "com.zaldarex.jdbc.mode", "com.zaldarex.jdbc.simulation.url",
                    "com.zaldarex.jdbc.simulation.schema" }) {
                System.clearProperty(setting);
            }
        }
        try (Connection connection = database.getConnection();
                ResultSet rs = connection.createStatement().executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS")) {
            assertTrue(rs.next());
            // The count includes the connection opened just above, so one is subtracted; for
            // example, 1 listed session gives 0 left, which is the expected result.
            return rs.getInt(1) - 1;
        }
    }
}
