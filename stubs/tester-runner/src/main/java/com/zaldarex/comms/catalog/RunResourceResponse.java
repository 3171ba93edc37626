// Stand-in for the desktop tester's answer to a request to run a resource.
package com.zaldarex.comms.catalog;

public class RunResourceResponse {
    private final ResponseCode responseCode;
    private final String error;

    public RunResourceResponse(ResponseCode responseCode, String error) {
        this.responseCode = responseCode;
        this.error = error;
    }

    public ResponseCode getResponseCode() {
        return responseCode;
    }

    public String getError() {
        return error;
    }
}
