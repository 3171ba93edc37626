// Stand-in for com.talnoro.ghTester.gui.EditableResourceDescriptor of the desktop tester's API (a host
// program, not served): what the host shows of a resource. Written from its callers (016_k8s).
package com.talnoro.ghTester.gui;

public interface EditableResourceDescriptor {

    String getDisplayDescription();
}
