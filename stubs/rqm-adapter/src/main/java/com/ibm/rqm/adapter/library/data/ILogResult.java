// Stand-in for ILogResult of the test-management adapter library (not served): what NewRequester
// sends back as a task's result; written from its callers (ETMLogResult).
package com.ibm.rqm.adapter.library.data;

import java.util.ArrayList;

public interface ILogResult {

    ResultStateEnum getStatus();

    String getNotes();

    ArrayList<LinkContribution> getLinkContributions();

    /** A link the result adds to the server's record of the task. */
    record LinkContribution(String url, String label) {
    }
}
