// Stand-in for AbstractLogResult of the test-management adapter library (not served): a result whose
// fields subclasses fill; written from its callers (ETMLogResult).
package com.ibm.rqm.adapter.library.data;

import java.util.ArrayList;

public abstract class AbstractLogResult implements ILogResult {

    protected ResultStateEnum status;
    protected ArrayList<LinkContribution> linkContributions;
    protected String notes;

    public ResultStateEnum getStatus() {
        return status;
    }

    public String getNotes() {
        return notes;
    }

    public ArrayList<LinkContribution> getLinkContributions() {
        return linkContributions;
    }
}
