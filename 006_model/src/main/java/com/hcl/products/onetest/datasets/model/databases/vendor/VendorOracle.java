/*
 * Oracle dialect: default double-quote delimiters and templates, except the two range selects,
 * which use OFFSET ... ROWS FETCH FIRST ... ROWS ONLY.
 */
package com.hcl.products.onetest.datasets.model.databases.vendor;

import static com.hcl.products.onetest.datasets.model.databases.vendor.DatabaseVendorConstants.PARAM_OFFSET;
import static com.hcl.products.onetest.datasets.model.databases.vendor.DatabaseVendorConstants.PARAM_ROW_LIMIT;
import static com.hcl.products.onetest.datasets.model.databases.vendor.DatabaseVendorConstants.PLACEHOLDER_ID_DELIMITER_CLOSE;
import static com.hcl.products.onetest.datasets.model.databases.vendor.DatabaseVendorConstants.PLACEHOLDER_ID_DELIMITER_OPEN;
import static com.hcl.products.onetest.datasets.model.databases.vendor.DatabaseVendorConstants.PLACEHOLDER_ORDERING_KEY;
import static com.hcl.products.onetest.datasets.model.databases.vendor.DatabaseVendorConstants.PLACEHOLDER_SUBQUERY;

public class VendorOracle implements DatabaseVendor {

    @Override
    public String getDisplayName() {
        return "Oracle";
    }

    /**
     * Returns "oracle:thin", two subprotocol levels, which the default getUUID also returns as
     * this vendor's identifier.
     */
    @Override
    public String getSubprotocol() {
        return "oracle:thin";
    }

    /**
     * The offset comes before the limit in this template, so getParameterPositions maps {start} to
     * 1 and {count} to 2; the inject methods look positions up by name and need no change.
     */
    @Override
    public String getStatementSelectAllFromSubQueryWithRange() {
        return "SELECT * FROM (" + PLACEHOLDER_SUBQUERY + ") subquery OFFSET " + PARAM_OFFSET + " ROWS FETCH FIRST " + PARAM_ROW_LIMIT + " ROWS ONLY";
    }

    @Override
    public String getStatementSelectAllFromSubQueryWithRangeAndKey() {
        return "SELECT * FROM (" + PLACEHOLDER_SUBQUERY + ") subquery ORDER BY " + PLACEHOLDER_ID_DELIMITER_OPEN + PLACEHOLDER_ORDERING_KEY + PLACEHOLDER_ID_DELIMITER_CLOSE + " OFFSET " + PARAM_OFFSET + " ROWS FETCH FIRST " + PARAM_ROW_LIMIT + " ROWS ONLY";
    }
}
