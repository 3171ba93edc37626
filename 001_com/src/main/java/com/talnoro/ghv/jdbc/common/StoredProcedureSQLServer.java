package com.talnoro.ghv.jdbc.common;

/**
 * Stored procedure handling for SQL Server (issue 14); it keeps the type name and the vendor it was made for.
 */
public class StoredProcedureSQLServer implements StoredProcedureStrategy {

    private final String typeName;
    private final VendorSupport vendorSupport;

    public StoredProcedureSQLServer(String typeName, VendorSupport vendorSupport) {
        this.typeName = typeName;
        this.vendorSupport = vendorSupport;
    }
}
