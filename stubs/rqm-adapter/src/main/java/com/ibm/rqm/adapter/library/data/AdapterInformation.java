// Stand-in for AdapterInformation of the test-management adapter library (not served): the project
// area an adapter serves, its URL and its status; written from its callers (OTSAdapterInformation).
package com.ibm.rqm.adapter.library.data;

public class AdapterInformation {

    protected final String projectAreaId;
    protected final String url;
    protected final String status;

    public AdapterInformation(String projectAreaId, String url, String status) {
        this.projectAreaId = projectAreaId;
        this.url = url;
        this.status = status;
    }
}
