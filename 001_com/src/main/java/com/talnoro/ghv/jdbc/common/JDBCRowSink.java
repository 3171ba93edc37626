package com.talnoro.ghv.jdbc.common;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.StringJoiner;

/**
 * Inserts the rows of a row source into one table.
 */
public abstract class JDBCRowSink {

    private final Connection connection;
    private final String table;
    private final String schema;
    private final boolean upperCaseNames;
    /**
     * Stays null until consume has run.
     */
    private String insertSQL;

    /**
     * @param table the table name, already quoted for the target where needed
     * @param upperCaseNames true to upper-case the source's column names
     */
    public JDBCRowSink(Connection connection, String table, String schema, JDBCReport report, boolean upperCaseNames) {
        this.connection = connection;
        this.table = table;
        this.schema = schema;
        this.upperCaseNames = upperCaseNames;
    }

    /**
     * Inserts every row of the source, then closes it. A row whose insert fails goes to
     * handleSQLExceptionOnInsert and the next row is tried.
     */
    public void consume(RowSource source) throws Exception {
        try {
            // Names are quoted by the rules of the database being written to, not the one the rows
            // come from.
            VendorSupport target = VendorSupport.getVendorSupport(connection);
            StringJoiner columns = new StringJoiner(", ", " (", ")");
            StringJoiner values = new StringJoiner(", ", " VALUES (", ")");
            for (String column : source.getColumnNames()) {
                // Upper-casing comes before quoting, so the reserved-word check sees the final
                // name.
                columns.add(target.quoteIfNeeded(upperCaseNames ? column.toUpperCase() : column));
                values.add("?");
            }
            // Columns A and B into S.T give "INSERT INTO S.T (A, B) VALUES (?, ?)". A source with
            // no columns gives empty brackets.
            insertSQL = "INSERT INTO " + DbHelper.createFullDbPath(schema, table) + columns + values;
            try (PreparedStatement insert = connection.prepareStatement(insertSQL)) {
                while (source.hasNext()) {
                    // JDBC parameters count from 1. Values bind by position, so each row must list
                    // its values in getColumnNames order.
                    int index = 1;
                    for (Object value : source.getNext()) {
                        insert.setObject(index++, value);
                    }
                    // A failed row does not end the copy. The prepared statement is reused and
                    // every parameter is bound again for the next row.
                    try {
                        insert.executeUpdate();
                    } catch (SQLException e) {
                        handleSQLExceptionOnInsert(e);
                    }
                }
            }
        } finally {
            // The source is closed even when reading its columns or preparing the statement fails.
            source.close();
        }
    }

    /** The INSERT statement the rows go through, once consume has built it. */
    protected String getInsertSQL() {
        return insertSQL;
    }

    protected abstract void handleSQLExceptionOnInsert(SQLException ex);
}
