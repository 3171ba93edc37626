// Stand-in for com.hcl.onetest.common.diff.PatchFormats of the maker's shared library (not served):
// the patch formats callers can create. GDIFF is the public W3C format (NOTE-gdiff-19970901).
package com.hcl.onetest.common.diff;

public enum PatchFormats {
    GDIFF;

    public PatchCreator creator() {
        return new GdiffCreator();
    }
}
