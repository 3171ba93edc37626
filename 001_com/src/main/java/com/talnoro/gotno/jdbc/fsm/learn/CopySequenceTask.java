package com.talnoro.gotno.jdbc.fsm.learn;

import com.talnoro.ghv.jdbc.common.ConnectionHandlerInterface;
import com.talnoro.ghv.jdbc.common.IdentifiedTable;
import com.talnoro.ghv.jdbc.common.JDBCReport;
import com.talnoro.ghv.jdbc.common.VendorSupport;

import java.sql.Connection;

/**
 * Creates a sequence of the real database in the simulation schema: the work of issue 13 (learning).
 */
public class CopySequenceTask {

    private final IdentifiedTable sequence;

    public CopySequenceTask(IdentifiedTable sequence, String schema, JDBCReport report, VendorSupport realVendorSupport,
            VendorSupport simulationVendorSupport) {
        this.sequence = sequence;
    }

    public void copy(Connection real, Connection virtual, ConnectionHandlerInterface handler) throws Exception {
        throw new UnsupportedOperationException("Copying sequence " + sequence + " is the work of issue 13 (learning)");
    }
}
