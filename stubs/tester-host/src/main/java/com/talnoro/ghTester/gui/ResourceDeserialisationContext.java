// Stand-in for com.talnoro.ghTester.gui.ResourceDeserialisationContext of the desktop tester's API (a
// host program, not served): what a resource may need while it is read back (the host's project
// file context). Written from its callers (016_k8s).
package com.talnoro.ghTester.gui;

public class ResourceDeserialisationContext {

    public static ResourceDeserialisationContext createDefaultContext() {
        return new ResourceDeserialisationContext();
    }
}
