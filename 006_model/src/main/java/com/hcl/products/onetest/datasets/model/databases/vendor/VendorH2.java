/*
 * H2 dialect that uses every default template and delimiter, and is hidden from UI vendor lists
 * because visible returns false.
 */
package com.hcl.products.onetest.datasets.model.databases.vendor;

public class VendorH2 implements DatabaseVendor {

    @Override
    public String getDisplayName() {
        return "H2";
    }

    @Override
    public boolean visible() {
        return false;
    }

    @Override
    public String getSubprotocol() {
        return "h2";
    }
}
