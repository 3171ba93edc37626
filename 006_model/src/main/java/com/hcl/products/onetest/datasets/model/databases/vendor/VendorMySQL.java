/*
 * MySQL dialect that uses all default templates but swaps the identifier delimiters for backticks,
 * which quoteIdentifier then doubles inside names.
 */
package com.hcl.products.onetest.datasets.model.databases.vendor;

public class VendorMySQL implements DatabaseVendor {

    @Override
    public String getDisplayName() {
        return "MySQL";
    }

    @Override
    public String getSubprotocol() {
        return "mysql";
    }

    @Override
    public String getIdentifierDelimStart() {
        return "`";
    }

    @Override
    public String getIdentifierDelimEnd() {
        return "`";
    }
}
