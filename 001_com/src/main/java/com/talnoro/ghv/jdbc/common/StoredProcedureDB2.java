package com.talnoro.ghv.jdbc.common;

import java.sql.Types;

/**
 * Stored procedure parameters of DB2: its double-byte GRAPHIC and VARGRAPHIC keep their length in
 * characters as VARCHAR, DBCLOB becomes a CLOB and DECFLOAT the simulation database's type for it,
 * unless the simulation database is DB2 too.
 */
public class StoredProcedureDB2 implements StoredProcedureStrategy {

    @Override
    public String getColumnType(int dataType, String typeName, int precision, int scale, VendorSupport simulation) {
        // A DB2 or DB2iSeries simulation keeps DB2's own types, and a null type name skips the
        // rules below.
        if (simulation != VendorSupport.DB2 && simulation != VendorSupport.DB2iSeries && typeName != null) {
            switch (typeName.toUpperCase()) {
            case "GRAPHIC":
            case "VARGRAPHIC":
                // The length carries over as a VARCHAR length and the scale is dropped. VARGRAPHIC
                // with precision 100 becomes VARCHAR(100); on Derby, a length above 32672 or of 0
                // becomes a CLOB.
                return TableHelper.columnType(Types.VARCHAR, typeName, precision, 0, simulation);
            case "DBCLOB":
                return simulation.getCLOBDataType();
            case "DECFLOAT":
                return simulation.mapDataType(typeName);
            default:
                break;
            }
        }
        return StoredProcedureStrategy.super.getColumnType(dataType, typeName, precision, scale, simulation);
    }
}
