// Stand-in for com.talnoro.licence.Product of the desktop tester's API (a host program, not served):
// the running product and how it was started. Written from its callers (020_mongo).
package com.talnoro.licence;

public final class Product {

    private static final Product PRODUCT = new Product();

    private Product() {
    }

    public static Product getProduct() {
        return PRODUCT;
    }

    /** Whether the tester runs inside a container image; here it is always the desktop program. */
    public boolean startedFromContainer() {
        return false;
    }
}
