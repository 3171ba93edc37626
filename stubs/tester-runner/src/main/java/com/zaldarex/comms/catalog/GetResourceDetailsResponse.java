// Stand-in for the desktop tester's reply to GetResourceDetails: one Detail per resource asked for.
package com.zaldarex.comms.catalog;

import java.util.List;

public class GetResourceDetailsResponse {
    private final List<Detail> details;

    public GetResourceDetailsResponse(List<Detail> details) {
        this.details = details;
    }

    public List<Detail> getDetails() {
        return details;
    }

    /** The type of one resource (such as "stub_resource"), or the error that kept the runner from reading it. */
    public static class Detail {
        private final String type;
        private final String error;

        public Detail(String type, String error) {
            this.type = type;
            this.error = error;
        }

        public String getType() {
            return type;
        }

        public String getError() {
            return error;
        }
    }
}
