// Stand-in for com.talnoro.ghTester.gui.resourceviewer.PageProvider of the desktop tester's API (a
// host program, not served): a page (tab) of a resource editor. Written from its callers (017_kafka,
// 020_mongo).
package com.talnoro.ghTester.gui.resourceviewer;

import java.awt.Component;

public interface PageProvider {

    Component getComponent();

    /** Saves the page's edits into the resource. */
    void applyChanges();
}
