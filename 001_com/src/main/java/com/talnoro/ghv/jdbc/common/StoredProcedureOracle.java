package com.talnoro.ghv.jdbc.common;

/**
 * Stored procedure parameters of Oracle: REF CURSOR parameters (the driver's CURSOR type) are
 * cursors, and a DATE, which holds a time of day too, is kept as a TIMESTAMP.
 */
public class StoredProcedureOracle implements StoredProcedureStrategy {

    /** oracle.jdbc.OracleTypes.CURSOR */
    private static final int CURSOR = -10;

    @Override
    public boolean isCursor(int dataType, String typeName) {
        // A match on either the driver's type code or the type name is enough.
        return dataType == CURSOR || "REF CURSOR".equalsIgnoreCase(typeName) || StoredProcedureStrategy.super.isCursor(dataType, typeName);
    }

    @Override
    public String getColumnType(int dataType, String typeName, int precision, int scale, VendorSupport simulation) {
        // An Oracle simulation keeps DATE. A null type name does not match and goes to the
        // default.
        if ("DATE".equalsIgnoreCase(typeName) && simulation != VendorSupport.Oracle) {
            return simulation.mapDataType("TIMESTAMP");
        }
        return StoredProcedureStrategy.super.getColumnType(dataType, typeName, precision, scale, simulation);
    }
}
