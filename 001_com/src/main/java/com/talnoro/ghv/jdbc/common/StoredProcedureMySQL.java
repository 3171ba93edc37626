package com.talnoro.ghv.jdbc.common;

/**
 * Stored procedure parameters of MySQL: it has no cursor parameters, its TEXT types keep their
 * own mapping (a CLOB elsewhere) and YEAR is a SMALLINT.
 */
public class StoredProcedureMySQL implements StoredProcedureStrategy {

    @Override
    public boolean isCursor(int dataType, String typeName) {
        // MySQL parameters are never cursors, even ones reported as REF_CURSOR.
        return false;
    }

    @Override
    public String getColumnType(int dataType, String typeName, int precision, int scale, VendorSupport simulation) {
        if (typeName != null && simulation != VendorSupport.MySQL) {
            String type = typeName.toUpperCase();
            if (type.endsWith("TEXT")) {
                // Every name ending in TEXT matches, so TINYTEXT and LONGTEXT do too. Derby maps
                // the name itself; other targets get their CLOB type.
                return simulation == VendorSupport.Derby ? simulation.mapDataType(type) : simulation.getCLOBDataType();
            }
            if ("YEAR".equals(type)) {
                // This type is returned as it is, without the target's mapping.
                return "SMALLINT";
            }
        }
        return StoredProcedureStrategy.super.getColumnType(dataType, typeName, precision, scale, simulation);
    }
}
