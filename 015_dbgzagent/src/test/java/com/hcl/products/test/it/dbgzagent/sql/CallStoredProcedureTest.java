/*
 * Builds an in-memory Derby simulation database holding a procedure index table and one table of
 * learned calls, serves it through a Derby network server on a free port, and runs a parsed CALL
 * through CallStoredProcedure.preCall three times with different ITEM values. Each call gets fresh
 * DapVariables named like the program's host variables plus an SQLCA, and the helper reports
 * SQLCODE and LEFT afterwards: a matching row fills the output, an input with no row sets an error
 * code, and a learned NULL output leaves the variable as it was.
 */
package com.hcl.products.test.it.dbgzagent.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.hcl.products.test.it.dbgzagent.DatabaseController;
import com.hcl.products.test.it.dbgzagent.dap.DapVariable;
import com.hcl.products.test.it.dbgzagent.utils.DB2zAgentUtils;
import com.hcl.products.test.it.dbgzagent.visitors.StatementVisitor;
import com.zaldarex.vie.comms.proxy.Proxy.JDBCActivity;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.derby.drda.NetworkServerControl;
import org.junit.jupiter.api.Test;

/** A CALL simulated from a learned call of its procedure (COM_IBM_STPR), run twice as a program loop runs it. */
class CallStoredProcedureTest {

    @Test
    void aCallWithoutLearnedRowsLeavesItsOutputAlone() throws Exception {
        // The embedded driver creates the memory database in this JVM; closing this connection
        // does not drop it, so the network server below serves the same data.
        try (Connection simulation = DriverManager.getConnection("jdbc:derby:memory:calls;create=true"); Statement sql = simulation.createStatement()) {
            sql.execute("CREATE TABLE SIM.COM_IBM_STPR (PROC_NAME VARCHAR(255) NOT NULL, PROC_TABLE_NAME VARCHAR(255) NOT NULL)");
            // The index row ties procedure RESTOCK to the table holding its learned calls.
            sql.execute("INSERT INTO SIM.COM_IBM_STPR VALUES ('RESTOCK', 'COM_IBM_STPR_1')");
            // Each row is one learned call: a result id, two input columns and one output column.
            sql.execute("CREATE TABLE SIM.COM_IBM_STPR_1 (PROC_RESULT_ID INTEGER NOT NULL, IN_P_ITEM INTEGER, IN_P_QTY INTEGER, OUT_P_LEFT INTEGER)");
            // ITEM 103 with QTY 25 returned 37; the second row, for ITEM 105, returned NULL.
            sql.execute("INSERT INTO SIM.COM_IBM_STPR_1 VALUES (1, 103, 25, 37)");
            sql.execute("INSERT INTO SIM.COM_IBM_STPR_1 VALUES (2, 105, 25, NULL)");
        }
        int port;
        // Opening and closing a socket on port 0 gives a port that was free a moment ago for the
        // network server.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        new NetworkServerControl(InetAddress.getLoopbackAddress(), port).start(null);
        // The activity runs in SIMULATE mode against the network URL and schema SIM, with the
        // vendor flag naming Derby.
        DatabaseController controller = new DatabaseController(JDBCActivity.newBuilder().setId("calls").setMode(JDBCActivity.Mode.SIMULATE)
                .setSimulationURL("jdbc:derby://127.0.0.1:" + port + "/memory:calls").setSimulationSchema("SIM")
                .setFlags("SIMULATION_VENDOR_SUPPORT=Derby").build(), "jdbc:db2://mvs1.example:446/LOC", null, "rit1");
        StatementVisitor visitor = new StatementVisitor();
        DB2zAgentUtils.parseSQL("CALL RESTOCK(:ITEM, :QTY, :LEFT)").accept(visitor);
        // The visitor picks the handler for the parsed statement, which for a CALL is a
        // CallStoredProcedure.
        CallStoredProcedure call = (CallStoredProcedure) visitor.getStatementHandler();
        // 103 matches row 1, giving SQLCODE 0 and LEFT 37; 104 matches no row, giving -440 with
        // LEFT still 0; 105 matches row 2, whose NULL leaves LEFT at 0.
        assertEquals("0 37", call(call, controller, "103"));
        assertEquals("-440 0", call(call, controller, "104"));
        assertEquals("0 0", call(call, controller, "105"));
    }

    /** SQLCODE and LEFT after the call with this ITEM. */
    private static String call(CallStoredProcedure call, DatabaseController controller, String item) {
        // preCall writes into these same objects, so byName lets the helper read the results back
        // by name.
        Map<String, DapVariable> byName = new HashMap<>();
        DapVariable sqlca = variable(byName, "SQLCA", null, null);
        for (String field : new String[] { "SQLCODE 496 0", "SQLSTATE 452 00000", "SQLERRML 500 0", "SQLERRMC 452 x" }) {
            // Each string splits on spaces into field name, type and initial value.
            String[] parts = field.split(" ");
            sqlca.addChild(variable(byName, parts[0], parts[1], parts[2]));
        }
        DapVariable[] variables = { sqlca, variable(byName, "ITEM", "496", item), variable(byName, "QTY", "496", "25"),
                variable(byName, "LEFT", "496", "0") };
        // The variables go in the CALL's parameter order after the SQLCA, with the user name and
        // an empty list.
        call.preCall(List.of(controller), "PAYUSR", List.of(), variables, byName);
        return byName.get("SQLCODE").getValue() + " " + byName.get("LEFT").getValue();
    }

    private static DapVariable variable(Map<String, DapVariable> byName, String name, String type, String value) {
        DapVariable variable = new DapVariable();
        variable.setName(name);
        variable.setType(type);
        variable.setValue(value);
        byName.put(name, variable);
        return variable;
    }
}
