package com.talnoro.gotno.jdbc.fsm.learn;

import com.talnoro.ghv.jdbc.common.ConnectionHandlerInterface;
import com.talnoro.ghv.jdbc.common.DbHelper;
import com.talnoro.ghv.jdbc.common.VendorSupport;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Numbers unique in one simulation database, for the names and rows the learning adds to it. The
 * last number given is kept in the one-row table COM_IBM_GENERATED_UID of the virtual schema, so
 * numbering goes on across runs; the first number is 1.
 */
public final class SimulationDBGeneratedUID {

    private static final String TABLE = "COM_IBM_GENERATED_UID"; //$NON-NLS-1$

    private SimulationDBGeneratedUID() {
    }

    /**
     * Synchronized on the class, so callers in this JVM cannot interleave the update and the read.
     */
    public static synchronized int getNextID(ConnectionHandlerInterface handler) throws SQLException {
        Connection conn = handler.getVirtualConnection();
        String schema = handler.getVirtualDBSchema();
        String table = DbHelper.createFullDbPath(schema, TABLE);
        try (Statement stmt = conn.createStatement()) {
            try (ResultSet rs = VendorSupport.getVendorSupport(conn).findTable(conn, schema, TABLE)) {
                if (!rs.next()) {
                    stmt.execute("CREATE TABLE " + table + " ( ID INTEGER )"); //$NON-NLS-1$ //$NON-NLS-2$
                    // The table is seeded with 0 so that the first update gives 1.
                    stmt.execute("INSERT INTO " + table + " VALUES (0)"); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
            // The increment comes before the read, so the value returned is the new one and never
            // one given before.
            stmt.executeUpdate("UPDATE " + table + " SET ID = ID + 1"); //$NON-NLS-1$ //$NON-NLS-2$
            try (ResultSet rs = stmt.executeQuery("SELECT ID FROM " + table)) { //$NON-NLS-1$
                rs.next();
                return rs.getInt(1);
            }
        }
    }
}
