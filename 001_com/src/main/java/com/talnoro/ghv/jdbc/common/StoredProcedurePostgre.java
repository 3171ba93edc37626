package com.talnoro.ghv.jdbc.common;

/**
 * Stored procedure parameters of PostgreSQL: refcursor parameters are cursors, and its unbounded
 * text is a CLOB elsewhere.
 */
public class StoredProcedurePostgre implements StoredProcedureStrategy {

    @Override
    public boolean isCursor(int dataType, String typeName) {
        return "refcursor".equalsIgnoreCase(typeName) || StoredProcedureStrategy.super.isCursor(dataType, typeName);
    }

    @Override
    public String getColumnType(int dataType, String typeName, int precision, int scale, VendorSupport simulation) {
        // Only plain text matches; varchar and other types take the default mapping. A PostgreSQL
        // simulation keeps text.
        if ("text".equalsIgnoreCase(typeName) && simulation != VendorSupport.POSTGRE) {
            return simulation.getCLOBDataType();
        }
        return StoredProcedureStrategy.super.getColumnType(dataType, typeName, precision, scale, simulation);
    }
}
