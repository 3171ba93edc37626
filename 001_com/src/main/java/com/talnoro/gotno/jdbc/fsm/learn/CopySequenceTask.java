/*
 * Creates a sequence in the simulation schema that continues from where the real sequence stands.
 * copy first asks the simulation database, through nextValue, whether the sequence already exists,
 * and returns if it does. Otherwise it reads the real sequence's next value and increment with the
 * real vendor's catalog query and issues CREATE SEQUENCE with them. The same nextValue serves both
 * connections and picks its catalog query by the vendor passed in.
 */
package com.talnoro.gotno.jdbc.fsm.learn;

import com.talnoro.ghv.jdbc.common.ConnectionHandlerInterface;
import com.talnoro.ghv.jdbc.common.DbHelper;
import com.talnoro.ghv.jdbc.common.IdentifiedTable;
import com.talnoro.ghv.jdbc.common.JDBCReport;
import com.talnoro.ghv.jdbc.common.VendorSupport;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Creates a sequence of the real database in the simulation schema, when it is not there yet,
 * starting at the value the real sequence hands out next and with its increment.
 */
public class CopySequenceTask {

    private final IdentifiedTable sequence;
    private final String schema;
    /**
     * realVendorSupport picks the catalog query for the real connection; simulationVendorSupport
     * picks the one for the simulation connection and quotes the new sequence's name.
     */
    private final VendorSupport realVendorSupport;
    private final VendorSupport simulationVendorSupport;

    public CopySequenceTask(IdentifiedTable sequence, String schema, JDBCReport report, VendorSupport realVendorSupport,
            VendorSupport simulationVendorSupport) {
        this.sequence = sequence;
        this.schema = schema;
        this.realVendorSupport = realVendorSupport;
        this.simulationVendorSupport = simulationVendorSupport;
    }

    public void copy(Connection real, Connection virtual, ConnectionHandlerInterface handler) throws Exception {
        // Checked before any query, so a simulation vendor without sequences fails at once with an
        // SQLException rather than on the CREATE.
        if (!simulationVendorSupport.supportsSequences()) {
            throw new SQLException(simulationVendorSupport + " has no sequences");
        }
        // A non-null result means the sequence is already in the simulation schema, so a repeated
        // copy changes nothing. When schema is null, nextValue searches the simulation
        // connection's default schema.
        if (nextValue(virtual, simulationVendorSupport, schema) != null) {
            return;
        }
        // When the SQL named no schema, the search uses the real connection's default schema as
        // the handler reports it.
        String realSchema = sequence.getSchema() != null ? sequence.getSchema() : handler.getRealDefaultSchema();
        long[] next = nextValue(real, realVendorSupport, realSchema);
        if (next == null) {
            throw new SQLException("Sequence " + sequence + " was not found in the real database");
        }
        // Example: next {15, 5} gives START WITH 15 INCREMENT BY 5, so the first simulated value
        // equals the one the real database would hand out next.
        try (Statement create = virtual.createStatement()) {
            create.execute("CREATE SEQUENCE " + DbHelper.createFullDbPath(schema, simulationVendorSupport.quoteIfNeeded(sequence.getName()))
                    + " START WITH " + next[0] + " INCREMENT BY " + next[1]);
        }
    }

    /** The value the sequence hands out next and its increment, or null when the database has no such sequence. */
    private long[] nextValue(Connection connection, VendorSupport vendor, String sequenceSchema) throws SQLException {
        String sql;
        // Each query returns two columns, the next value and the increment, matched on the
        // sequence name and schema exactly as given. Vendors outside these cases raise an
        // SQLException.
        switch (vendor) {
        case H2:
            sql = "SELECT BASE_VALUE, INCREMENT FROM INFORMATION_SCHEMA.SEQUENCES WHERE SEQUENCE_NAME = ? AND SEQUENCE_SCHEMA = ?";
            break;
        case Derby:
            sql = "SELECT S.CURRENTVALUE, S.INCREMENT FROM SYS.SYSSEQUENCES S JOIN SYS.SYSSCHEMAS C ON S.SCHEMAID = C.SCHEMAID"
                    + " WHERE S.SEQUENCENAME = ? AND C.SCHEMANAME = ?";
            break;
        case DB2:
        case DB2iSeries:
            sql = "SELECT NEXTCACHEFIRSTVALUE, INCREMENT FROM SYSCAT.SEQUENCES WHERE SEQNAME = ? AND SEQSCHEMA = ?";
            break;
        case Oracle:
            sql = "SELECT LAST_NUMBER, INCREMENT_BY FROM ALL_SEQUENCES WHERE SEQUENCE_NAME = ? AND SEQUENCE_OWNER = ?";
            break;
        case POSTGRE:
            // LAST_VALUE is null for a sequence not used yet, so the start value is taken.
            // Otherwise, for example, last 10 with increment 5 gives 15.
            sql = "SELECT COALESCE(LAST_VALUE + INCREMENT_BY, START_VALUE), INCREMENT_BY FROM PG_SEQUENCES WHERE SEQUENCENAME = ? AND SCHEMANAME = ?";
            break;
        default:
            throw new SQLException("Reading sequences of " + vendor + " is not supported");
        }
        // Reached only when neither the SQL nor the caller supplied a schema.
        if (sequenceSchema == null) {
            sequenceSchema = vendor.getDefaultSchema(connection);
        }
        try (PreparedStatement query = connection.prepareStatement(sql)) {
            query.setString(1, sequence.getName());
            query.setString(2, sequenceSchema);
            try (ResultSet row = query.executeQuery()) {
                // Only the first matching row is read. No row means there is no such sequence,
                // answered as null.
                return row.next() ? new long[] { row.getLong(1), row.getLong(2) } : null;
            }
        }
    }
}
