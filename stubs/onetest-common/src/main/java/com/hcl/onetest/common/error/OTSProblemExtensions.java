// Stand-in for the maker's com.hcl.onetest.common.error.OTSProblemExtensions (not served): the
// extra members a problem may carry; its callers only name the type.
package com.hcl.onetest.common.error;

public interface OTSProblemExtensions {
}
