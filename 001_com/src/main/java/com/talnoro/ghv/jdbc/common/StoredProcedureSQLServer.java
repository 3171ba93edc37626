package com.talnoro.ghv.jdbc.common;

/**
 * Stored procedure parameters of SQL Server, for one parameter type: cursor parameters are
 * cursors, a (MAX) text or binary type is a CLOB or BLOB (NVARCHAR(MAX) on SQL Server for an
 * NVARCHAR), a uniqueidentifier is kept as its 36 characters and money as a DECIMAL.
 */
public class StoredProcedureSQLServer implements StoredProcedureStrategy {

    /** The largest length SQL Server gives a type other than (MAX). */
    private static final int MAX_LENGTH = 8000;

    private final String typeName;
    private final VendorSupport vendorSupport;

    public StoredProcedureSQLServer(String typeName, VendorSupport vendorSupport) {
        this.typeName = typeName;
        this.vendorSupport = vendorSupport;
    }

    @Override
    public boolean isCursor(int dataType, String ignored) {
        // The type name given to the constructor decides, and the argument is ignored;
        // getColumnType does the same.
        return "cursor".equalsIgnoreCase(typeName);
    }

    @Override
    public String getColumnType(int dataType, String ignored, int precision, int scale, VendorSupport simulation) {
        String type = typeName == null ? "" : typeName.toLowerCase();
        // A precision of 0 or less, or above 8000, counts as (MAX): varchar with 8000 is bounded,
        // with 8001 it is not.
        boolean max = precision <= 0 || precision > MAX_LENGTH;
        // The "char" suffix covers char, nchar, varchar and nvarchar.
        if (max && (type.endsWith("char") || type.equals("ntext") || type.equals("text"))) {
            // On a SQL Server simulation the CLOB type depends on the type name; on other targets
            // it is the plain CLOB type.
            return simulation == vendorSupport ? vendorSupport.getCLOBDataType(typeName) : simulation.getCLOBDataType();
        }
        if (max && type.equals("varbinary")) {
            return simulation.getBLOBDataType();
        }
        if (type.equals("uniqueidentifier")) {
            // This applies on every target, SQL Server included, and the result skips the target's
            // mapping.
            return "CHAR(36)";
        }
        if (type.endsWith("money") && simulation != vendorSupport) {
            // Only money keeps 19 digits; smallmoney gets 10. On a SQL Server simulation both take
            // the default path.
            return type.equals("money") ? "DECIMAL(19,4)" : "DECIMAL(10,4)";
        }
        return StoredProcedureStrategy.super.getColumnType(dataType, typeName, precision, scale, simulation);
    }
}
