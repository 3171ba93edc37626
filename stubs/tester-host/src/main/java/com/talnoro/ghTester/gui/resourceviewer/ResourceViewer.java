// Stand-in for com.talnoro.ghTester.gui.resourceviewer.ResourceViewer of the desktop tester's API (a
// host program, not served): the editor the host opens on a resource. Written from its callers
// (016_k8s).
package com.talnoro.ghTester.gui.resourceviewer;

import javax.swing.JComponent;

public interface ResourceViewer<T> {

    T getResource();

    /** What the host shows in its editor area. */
    JComponent getComponent();
}
