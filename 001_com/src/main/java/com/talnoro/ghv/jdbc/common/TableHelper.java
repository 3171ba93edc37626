/*
 * Reads column metadata through VendorSupport.findColumns and maps JDBC types to a target
 * database's column types. The two XML methods find such columns and build a select list that
 * serialises them; columnType maps one type, and getTableCreationSQL joins its per-column results
 * into CREATE TABLE. Metadata result sets are closed in finally blocks.
 */
package com.talnoro.ghv.jdbc.common;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

/**
 * Reads table definitions from the database's metadata.
 */
public class TableHelper {

    /**
     * Longest VARCHAR or VARBINARY length columnType gives Derby; a longer size turns into the
     * CLOB or BLOB type.
     */
    private static final int DERBY_MAX_VARCHAR = 32672;
    private static final int DERBY_MAX_DECIMAL = 31;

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
            // A metadata failure answers false, the same as a table without XML columns.
            return false;
        } finally {
            DbHelper.closeResultSet(columns);
        }
        return false;
    }

    /**
     * The select list for a table with XML columns: each column qualified by the alias or the
     * table, an XML column serialised to a CLOB under its position as label, with its name kept in
     * xmlColumnNames by that position.
     */
    public String generateQueryColumnListForTableWithSpecialColumn(Connection connection, IdentifiedTable table, boolean hasAlias,
            boolean hasSchema, Map<Integer, String> xmlColumnNames, VendorSupport vendorSupport) {
        // Without an alias the qualifier is the table name, quoted if needed, with the schema in
        // front when hasSchema is true; for example schema APP and table ORDERS give APP.ORDERS.
        String qualifier = hasAlias ? table.getAlias()
                : (hasSchema ? table.getSchema() + "." : "") + vendorSupport.quoteIfNeeded(table.getName());
        StringBuilder list = new StringBuilder();
        ResultSet columns = null;
        try {
            columns = vendorSupport.findColumns(connection, table.getSchema(), table.getName());
            // Positions count from 1 in metadata order, so each XML label matches the column's
            // place in the select list.
            for (int position = 1; columns.next(); position++) {
                String name = columns.getString("COLUMN_NAME");
                String column = qualifier + "." + vendorSupport.quoteIfNeeded(name);
                String type = columns.getString("TYPE_NAME");
                list.append(position == 1 ? "" : ", ");
                if ("XML".equalsIgnoreCase(type) || "XMLTYPE".equalsIgnoreCase(type)) {
                    String content = vendorSupport == VendorSupport.Oracle ? "CONTENT " : "";
                    // For a column at position 3 the item reads XMLSERIALIZE(qualified column AS
                    // CLOB) AS "3", with CONTENT before the column on Oracle, and xmlColumnNames
                    // maps 3 to the column's real name.
                    list.append("XMLSERIALIZE(").append(content).append(column).append(" AS CLOB) AS \"").append(position).append('"');
                    xmlColumnNames.put(position, name);
                } else {
                    list.append(column);
                }
            }
        } catch (SQLException e) {
            // On a metadata failure the list falls back to alias.* or *, leaving XML columns
            // unserialised; entries already put into xmlColumnNames stay there.
            return hasAlias ? table.getAlias() + ".*" : "*";
        } finally {
            DbHelper.closeResultSet(columns);
        }
        return list.append(' ').toString();
    }

    /**
     * The type a column (or parameter) of the given JDBC type takes in the target database,
     * through the target's own type mapping.
     *
     * @param size the length or precision; zero or less when unknown
     */
    public static String columnType(int dataType, String typeName, int size, int scale, VendorSupport target) {
        String type;
        switch (dataType) {
        case Types.CHAR:
        case Types.NCHAR:
            // CHAR size 10 gives CHAR(10); size 300 gives VARCHAR(300), except on Derby above
            // 32672 where it is the CLOB type; size 0 or less, meaning unknown, gives the CLOB
            // type.
            type = size > 0 && size <= 254 ? "CHAR(" + size + ")"
                    : size <= 0 || size > (target == VendorSupport.Derby ? DERBY_MAX_VARCHAR : Integer.MAX_VALUE - 1)
                    ? target.getCLOBDataType() : "VARCHAR(" + size + ")";
            break;
        case Types.VARCHAR:
        case Types.NVARCHAR:
        case Types.LONGVARCHAR:
        case Types.LONGNVARCHAR:
            // Outside Derby every positive size but Integer.MAX_VALUE stays VARCHAR, so size 40000
            // gives VARCHAR(40000) there and the CLOB type on Derby.
            type = size <= 0 || size > (target == VendorSupport.Derby ? DERBY_MAX_VARCHAR : Integer.MAX_VALUE - 1)
                    ? target.getCLOBDataType() : "VARCHAR(" + size + ")";
            break;
        case Types.CLOB:
        case Types.NCLOB:
            type = target.getCLOBDataType();
            break;
        case Types.BLOB:
            type = target.getBLOBDataType();
            break;
        case Types.BINARY:
        case Types.VARBINARY:
        case Types.LONGVARBINARY:
            // An unknown size, or one over Derby's limit on Derby, gives the BLOB type; otherwise
            // VARBINARY(size).
            type = size <= 0 || (target == VendorSupport.Derby && size > DERBY_MAX_VARCHAR) ? target.getBLOBDataType() : "VARBINARY(" + size + ")";
            break;
        case Types.BIT:
        case Types.BOOLEAN:
            type = "BOOLEAN";
            break;
        case Types.TINYINT:
        case Types.SMALLINT:
            type = "SMALLINT";
            break;
        case Types.INTEGER:
            type = "INTEGER";
            break;
        case Types.BIGINT:
            type = "BIGINT";
            break;
        case Types.REAL:
            type = "REAL";
            break;
        case Types.FLOAT:
        case Types.DOUBLE:
            type = "DOUBLE";
            break;
        case Types.NUMERIC:
        case Types.DECIMAL:
            // On Derby, size 38 and scale 10 give DECIMAL(31,10) and scale 40 is cut to 31; a
            // negative scale becomes 0; size 0 or less gives DOUBLE.
            int precision = Math.min(size, target == VendorSupport.Derby ? DERBY_MAX_DECIMAL : size);
            type = precision <= 0 ? "DOUBLE" : "DECIMAL(" + precision + "," + Math.max(0, Math.min(scale, precision)) + ")";
            break;
        case Types.DATE:
            type = "DATE";
            break;
        case Types.TIME:
        case Types.TIME_WITH_TIMEZONE:
            type = "TIME";
            break;
        case Types.TIMESTAMP:
        case Types.TIMESTAMP_WITH_TIMEZONE:
            type = "TIMESTAMP";
            break;
        default:
            type = typeName;
            break;
        }
        // Every result, fixed names included, still goes through the target's mapDataType, so a
        // target can rename any of them.
        return target.mapDataType(type);
    }

    /** CREATE TABLE for the columns (made with their JDBC types) in the target database. */
    public String getTableCreationSQL(VendorSupport target, List<ColumnDefinition> definitions, String schema, String table) {
        StringJoiner columns = new StringJoiner(", ", " (", ")");
        for (ColumnDefinition definition : definitions) {
            columns.add(target.quoteIfNeeded(definition.getName()) + " " + definition.getColumnType(target));
        }
        // Columns ID and NAME for table T in schema APP give CREATE TABLE APP.T (ID type, NAME
        // type), each column name passed through quoteIfNeeded and each type from columnType.
        return "CREATE TABLE " + DbHelper.createFullDbPath(schema, table) + columns;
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
                // JDBC reports IS_AUTOINCREMENT as YES, NO or empty; only YES in any case marks an
                // identity column, and the increment is left null as unknown.
                boolean identity = "YES".equalsIgnoreCase(columns.getString("IS_AUTOINCREMENT"));
                definitions.add(new ColumnDefinition(columns.getString("COLUMN_NAME"), identity, null));
            }
        } finally {
            DbHelper.closeResultSet(columns);
        }
        return definitions;
    }
}
