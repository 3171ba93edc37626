/*
 * DB2 dialect: keeps the default double-quote delimiters and templates, but replaces both range
 * selects with OFFSET ... FETCH FIRST syntax.
 */
package com.hcl.products.onetest.datasets.model.databases.vendor;

import static com.hcl.products.onetest.datasets.model.databases.vendor.DatabaseVendorConstants.PARAM_OFFSET;
import static com.hcl.products.onetest.datasets.model.databases.vendor.DatabaseVendorConstants.PARAM_ROW_LIMIT;
import static com.hcl.products.onetest.datasets.model.databases.vendor.DatabaseVendorConstants.PLACEHOLDER_ID_DELIMITER_CLOSE;
import static com.hcl.products.onetest.datasets.model.databases.vendor.DatabaseVendorConstants.PLACEHOLDER_ID_DELIMITER_OPEN;
import static com.hcl.products.onetest.datasets.model.databases.vendor.DatabaseVendorConstants.PLACEHOLDER_ORDERING_KEY;
import static com.hcl.products.onetest.datasets.model.databases.vendor.DatabaseVendorConstants.PLACEHOLDER_SUBQUERY;

public class VendorDB2 implements DatabaseVendor {

    @Override
    public String getDisplayName() {
        return "IBM DB2";
    }

    @Override
    public String getSubprotocol() {
        return "db2";
    }

    /**
     * The offset token comes before the row limit here, the reverse of the default LIMIT/OFFSET
     * order, so their positional indices swap; bind them through the position map.
     */
    @Override
    public String getStatementSelectAllFromSubQueryWithRange() {
        return "SELECT * FROM (" + PLACEHOLDER_SUBQUERY + ") subquery OFFSET " + PARAM_OFFSET + " ROWS FETCH FIRST " + PARAM_ROW_LIMIT + " ROWS ONLY";
    }

    /**
     * The same range syntax follows the ORDER BY; with limit 50 and offset 100, offset binds to
     * parameter 1, giving OFFSET 100 ROWS FETCH FIRST 50 ROWS ONLY.
     */
    @Override
    public String getStatementSelectAllFromSubQueryWithRangeAndKey() {
        return "SELECT * FROM (" + PLACEHOLDER_SUBQUERY + ") subquery ORDER BY " + PLACEHOLDER_ID_DELIMITER_OPEN + PLACEHOLDER_ORDERING_KEY + PLACEHOLDER_ID_DELIMITER_CLOSE + " OFFSET " + PARAM_OFFSET + " ROWS FETCH FIRST " + PARAM_ROW_LIMIT + " ROWS ONLY";
    }
}
