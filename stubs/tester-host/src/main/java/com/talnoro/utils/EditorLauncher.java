// Stand-in for com.talnoro.utils.EditorLauncher of the desktop tester's API (a host program, not
// served): opens the host's editors. Written from its callers (014_camel, which only passes it on).
package com.talnoro.utils;

public class EditorLauncher {

    /**
     * Opens the editor of a new resource of the type and returns its id when it is saved (016_k8s).
     * The stand-in has no editors: it opens none and returns null.
     */
    public String launchEditor(String resourceType) {
        return null;
    }
}
