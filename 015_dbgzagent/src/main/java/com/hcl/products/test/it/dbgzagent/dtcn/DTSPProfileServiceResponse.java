package com.hcl.products.test.it.dbgzagent.dtcn;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Helper class for parsing the json response of Profile API calls.
 * fields names should match exactly what is provided by the Profile API response
 */
@JsonIgnoreProperties (ignoreUnknown = true)
public class DTSPProfileServiceResponse {

    // Each field is bound by Jackson through its setter, so a field renamed here silently stays
    // null unless the response key is renamed too; unknown keys are ignored rather than failing
    // the parse.
    private String apiversion;
    private String datasetname;
    private String dlaydbg;
    // Holds the error text when the call failed, so callers can check it before reading the other
    // fields.
    private String error;
    private String profile;

    public String getApiversion() {
        return apiversion;
    }

    public void setApiversion(String apiversion) {
        this.apiversion = apiversion;
    }

    public String getDatasetname() {
        return datasetname;
    }

    public void setDatasetname(String datasetname) {
        this.datasetname = datasetname;
    }

    public String getDlaydbg() {
        return dlaydbg;
    }

    public void setDlaydbg(String dlaydbg) {
        this.dlaydbg = dlaydbg;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }
}
