// Stand-in for com.talnoro.ghTester.gui.resourceviewer.AbstractPageProviderFactory of the desktop
// tester's API (a host program, not served). Written from its callers (017_kafka, 020_mongo).
package com.talnoro.ghTester.gui.resourceviewer;

public abstract class AbstractPageProviderFactory implements PageProviderFactory {

    private final String m_tabName;

    public AbstractPageProviderFactory(String tabName) {
        m_tabName = tabName;
    }

    /** The tab name (016_k8s). */
    public String getName() {
        return m_tabName;
    }
}
