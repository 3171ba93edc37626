/*
 * PostgreSQL dialect that relies on every default template, delimiter and visibility setting, with
 * "postgresql" as both its subprotocol and its identifier.
 */
package com.hcl.products.onetest.datasets.model.databases.vendor;

public class VendorPostgreSQL implements DatabaseVendor {

    @Override
    public String getDisplayName() {
        return "PostgreSQL";
    }

    @Override
    public String getSubprotocol() {
        return "postgresql";
    }
}
