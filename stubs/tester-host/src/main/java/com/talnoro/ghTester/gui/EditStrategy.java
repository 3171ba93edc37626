// Stand-in for com.talnoro.ghTester.gui.EditStrategy of the desktop tester's API (a host program, not
// served): where the host edits a kind of resource. Written from its callers (016_k8s).
package com.talnoro.ghTester.gui;

public enum EditStrategy {
    PHYSICAL_VIEW
}
