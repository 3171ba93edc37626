package com.talnoro.ghv.jdbc.common;

import java.sql.Types;

/**
 * How a vendor's stored procedure parameters are learned: which of them hand back a cursor (a
 * result set) and which column type keeps a parameter's value in the simulation database. The
 * defaults are the plain JDBC rules the vendors refine.
 */
public interface StoredProcedureStrategy {

    /** The rules for vendors without strategies of their own. */
    StoredProcedureStrategy DEFAULT = new StoredProcedureStrategy() {
    };

    /** True when a parameter of this type hands back a cursor, kept as a result set, not a value. */
    default boolean isCursor(int dataType, String typeName) {
        // Either the JDBC REF_CURSOR code or a type name VendorSupport knows as a cursor is
        // enough.
        return dataType == Types.REF_CURSOR || VendorSupport.isCursor(typeName);
    }

    /** The column type that keeps a parameter value of this type in the simulation database. */
    default String getColumnType(int dataType, String typeName, int precision, int scale, VendorSupport simulation) {
        // The vendor strategies fall back to this after their own rules.
        return TableHelper.columnType(dataType, typeName, precision, scale, simulation);
    }
}
