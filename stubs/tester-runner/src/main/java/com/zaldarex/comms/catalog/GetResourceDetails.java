// Stand-in for the desktop tester's message asking the runner for the details of resources.
package com.zaldarex.comms.catalog;

import java.util.List;

public class GetResourceDetails {
    private List<String> resources;

    public List<String> getResources() {
        return resources;
    }

    public void setResources(List<String> resources) {
        this.resources = resources;
    }
}
