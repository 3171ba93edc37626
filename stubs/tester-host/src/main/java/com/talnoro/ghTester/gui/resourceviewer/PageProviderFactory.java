// Stand-in for com.talnoro.ghTester.gui.resourceviewer.PageProviderFactory of the desktop tester's API
// (a host program, not served): makes a resource editor's page of one tab. Written from its callers
// (017_kafka, 020_mongo).
package com.talnoro.ghTester.gui.resourceviewer;

public interface PageProviderFactory {

    /** The page for the editor, or null for none. */
    PageProvider newInstance(AbstractResourceViewer<?> viewer);
}
