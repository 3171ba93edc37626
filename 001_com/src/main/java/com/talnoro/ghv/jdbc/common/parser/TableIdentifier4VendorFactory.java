package com.talnoro.ghv.jdbc.common.parser;

import com.talnoro.ghv.jdbc.common.TableIdentifier;
import com.talnoro.ghv.jdbc.common.VendorSupport;

/**
 * Gives a new statement parser for a vendor's SQL.
 */
public final class TableIdentifier4VendorFactory {

    private TableIdentifier4VendorFactory() {
    }

    /**
     * A new parser on each call, since each one holds the results of its last parse.
     */
    public static ITableIdentifier4Vendor getTableIdentifier4Vendor(VendorSupport vendorSupport) {
        return new TableIdentifier(vendorSupport);
    }
}
