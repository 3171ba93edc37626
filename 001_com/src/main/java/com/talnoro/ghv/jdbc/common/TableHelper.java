package com.talnoro.ghv.jdbc.common;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads table definitions from the database's metadata.
 */
public class TableHelper {

    /**
     * True when the table has an XML column, whose values must be selected through the vendor's
     * serialisation function.
     */
    public boolean isTableWithSpecialColumn(Connection connection, IdentifiedTable table, VendorSupport vendorSupport) {
        ResultSet columns = null;
        try {
            columns = vendorSupport.findColumns(connection, table.getSchema(), table.getName());
            while (columns.next()) {
                String type = columns.getString("TYPE_NAME");
                if ("XML".equalsIgnoreCase(type) || "XMLTYPE".equalsIgnoreCase(type)) {
                    return true;
                }
            }
        } catch (SQLException e) {
            return false;
        } finally {
            DbHelper.closeResultSet(columns);
        }
        return false;
    }

    public String generateQueryColumnListForTableWithSpecialColumn(Connection connection, IdentifiedTable table, boolean hasAlias,
            boolean hasSchema, Map<Integer, String> xmlColumnNames, VendorSupport vendorSupport) {
        throw new UnsupportedOperationException("Copying tables with XML columns is the work of issue 13 (learning)");
    }

    public List<ColumnDefinition> findTableDefinition(Connection connection, IdentifiedTable table, String url) throws SQLException {
        return findTableDefinition(connection, table.getName(), table.getSchema(), url);
    }

    /**
     * The table's columns in their order; identity columns are those the metadata reports as auto-increment.
     */
    public List<ColumnDefinition> findTableDefinition(Connection connection, String name, String schema, String url) throws SQLException {
        List<ColumnDefinition> definitions = new ArrayList<>();
        ResultSet columns = VendorSupport.getVendorSupport(connection).findColumns(connection, schema, name);
        try {
            while (columns.next()) {
                boolean identity = "YES".equalsIgnoreCase(columns.getString("IS_AUTOINCREMENT"));
                definitions.add(new ColumnDefinition(columns.getString("COLUMN_NAME"), identity, null));
            }
        } finally {
            DbHelper.closeResultSet(columns);
        }
        return definitions;
    }
}
