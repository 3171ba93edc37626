package com.talnoro.gotno.jdbc.fsm.learn;

import com.talnoro.ghv.jdbc.common.ConnectionHandlerInterface;
import com.talnoro.ghv.jdbc.common.IdentifiedTable;
import com.talnoro.ghv.jdbc.common.JDBCReport;
import com.talnoro.ghv.jdbc.common.VendorSupport;

import java.sql.Connection;

/**
 * Creates a table of the real database in the simulation schema: the work of issue 13 (learning).
 */
public class CopyTableTask {

    private final IdentifiedTable table;

    public CopyTableTask(IdentifiedTable table, String schema, JDBCReport report, VendorSupport realVendorSupport,
            VendorSupport simulationVendorSupport) {
        this.table = table;
    }

    public void copy(Connection real, Connection virtual, ConnectionHandlerInterface handler) throws Exception {
        throw new UnsupportedOperationException("Copying table " + table + " is the work of issue 13 (learning)");
    }
}
