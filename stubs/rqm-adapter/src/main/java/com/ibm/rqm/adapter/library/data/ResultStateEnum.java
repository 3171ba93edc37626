// Stand-in for ResultStateEnum of the test-management adapter library (not served): the verdict of
// an executed task.
package com.ibm.rqm.adapter.library.data;

public enum ResultStateEnum {
    PASSED
}
