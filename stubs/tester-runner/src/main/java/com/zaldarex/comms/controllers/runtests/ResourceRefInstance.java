// Stand-in for the desktop tester's reference to a resource of a project, by its path in the project.
package com.zaldarex.comms.controllers.runtests;

public class ResourceRefInstance {
    private final String path;

    public ResourceRefInstance(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
