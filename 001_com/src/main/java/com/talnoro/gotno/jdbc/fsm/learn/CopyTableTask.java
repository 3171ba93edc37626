/*
 * Copies a real table's definition, not its rows, into the simulation schema. copy returns early
 * when the table is already there. Otherwise it reads the real table's columns and primary key
 * through the real vendor's metadata lookups, maps each column for the simulation vendor, runs one
 * CREATE TABLE, and reports the DDL through the handler. Names follow one upper-casing rule
 * wherever they are written, so the existence check, the columns, the key and the table path
 * agree.
 */
package com.talnoro.gotno.jdbc.fsm.learn;

import com.talnoro.ghv.jdbc.common.ConnectionHandlerInterface;
import com.talnoro.ghv.jdbc.common.DbHelper;
import com.talnoro.ghv.jdbc.common.DriverConstants;
import com.talnoro.ghv.jdbc.common.IdentifiedTable;
import com.talnoro.ghv.jdbc.common.JDBCReport;
import com.talnoro.ghv.jdbc.common.TableHelper;
import com.talnoro.ghv.jdbc.common.VendorSupport;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.StringJoiner;
import java.util.TreeMap;

/**
 * Creates a table of the real database in the simulation schema, when it is not there yet: its
 * columns with their types mapped for the simulation database, nullability, identity and primary
 * key. No rows are copied here.
 */
public class CopyTableTask {

    private final IdentifiedTable table;
    private final String schema;
    private final VendorSupport realVendorSupport;
    private final VendorSupport simulationVendorSupport;

    /**
     * @param schema the simulation schema, or null for the simulation connection's default
     */
    public CopyTableTask(IdentifiedTable table, String schema, JDBCReport report, VendorSupport realVendorSupport,
            VendorSupport simulationVendorSupport) {
        this.table = table;
        this.schema = schema;
        this.realVendorSupport = realVendorSupport;
        this.simulationVendorSupport = simulationVendorSupport;
    }

    public void copy(Connection real, Connection virtual, ConnectionHandlerInterface handler) throws Exception {
        // names from vendors that do not fold to upper case are upper-cased for Derby, as the rows copied later are
        boolean upperCase = simulationVendorSupport == VendorSupport.Derby && realVendorSupport.upperCaseOnDerby();
        // The lookup uses the same name form the DDL below creates, so a table made by an earlier
        // copy is found and not created twice.
        ResultSet existing = simulationVendorSupport.findTable(virtual, schema, upperCase ? table.getName().toUpperCase() : table.getName());
        try {
            if (existing.next()) {
                return;
            }
        } finally {
            // Closed in finally, so the result set is released on the early return as well.
            DbHelper.closeResultSet(existing);
        }
        String realSchema = table.getSchema() != null ? table.getSchema() : handler.getRealDefaultSchema();

        StringJoiner columns = new StringJoiner(", ", " (", ")");
        // Columns come back in the real vendor's metadata order, and that order becomes the column
        // order of the new table.
        ResultSet definitions = realVendorSupport.findColumns(real, realSchema, table.getName());
        try {
            while (definitions.next()) {
                // TableHelper maps the JDBC type, type name, size and digits to a type the
                // simulation vendor accepts.
                String type = TableHelper.columnType(definitions.getInt("DATA_TYPE"), definitions.getString("TYPE_NAME"),
                        definitions.getInt("COLUMN_SIZE"), definitions.getInt("DECIMAL_DIGITS"), simulationVendorSupport);
                String column = name(definitions.getString("COLUMN_NAME"), upperCase) + " " + type;
                // Auto-increment columns take the simulation vendor's identity clause, built with
                // 1 as its argument.
                if ("YES".equalsIgnoreCase(definitions.getString("IS_AUTOINCREMENT"))) {
                    column += " " + simulationVendorSupport.getAIString(1);
                }
                if (definitions.getInt("NULLABLE") == java.sql.DatabaseMetaData.columnNoNulls) {
                    column += " NOT NULL";
                }
                // trim removes any trailing space, such as the one left when an appended clause is
                // empty.
                columns.add(column.trim());
            }
        } finally {
            DbHelper.closeResultSet(definitions);
        }
        // The joiner's empty value is just its prefix and suffix, " ()", so a length equal to that
        // means the real database returned no columns for the table.
        if (columns.length() == " ()".length()) {
            throw new SQLException("Table " + table + " was not found in the real database");
        }

        // The TreeMap orders key columns by KEY_SEQ. For example, KEY_SEQ 2 for B and 1 for A give
        // PRIMARY KEY (A, B), whatever order the metadata rows came in.
        TreeMap<Integer, String> keys = new TreeMap<>();
        ResultSet primaryKeys = realVendorSupport.findPrimaryKeys(real, realSchema, table.getName());
        try {
            while (primaryKeys.next()) {
                keys.put(primaryKeys.getInt("KEY_SEQ"), name(primaryKeys.getString("COLUMN_NAME"), upperCase));
            }
        } finally {
            DbHelper.closeResultSet(primaryKeys);
        }
        if (!keys.isEmpty()) {
            // Added to the same joiner, so the key clause follows the last column inside the
            // parentheses.
            columns.add("PRIMARY KEY (" + String.join(", ", keys.values()) + ")");
        }

        String path = DbHelper.createFullDbPath(schema, name(table.getName(), upperCase));
        String ddl = "CREATE TABLE " + path + columns;
        try (Statement create = virtual.createStatement()) {
            create.execute(ddl);
        }
        // The DDL is sent with the notification, so the created table's definition appears in the
        // report.
        handler.emitNotification(DriverConstants.LOG_INFO_TYPE, "Set up virtual table " + path, null, ddl);
    }

    /**
     * Upper-cases the name first when asked, then lets the simulation vendor quote the result if
     * it needs quoting.
     */
    private String name(String column, boolean upperCase) {
        return simulationVendorSupport.quoteIfNeeded(upperCase ? column.toUpperCase() : column);
    }
}
