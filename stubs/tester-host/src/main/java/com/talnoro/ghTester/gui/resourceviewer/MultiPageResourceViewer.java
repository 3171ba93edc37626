// Stand-in for com.talnoro.ghTester.gui.resourceviewer.MultiPageResourceViewer of the desktop tester's
// API (a host program, not served): a resource editor of tabbed pages, each made by the page provider
// factory of its name. Written from its callers (016_k8s).
package com.talnoro.ghTester.gui.resourceviewer;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

public class MultiPageResourceViewer<T> extends AbstractResourceViewer<T> implements ResourceViewer<T> {

    public static final String CONFIGURATION_TAB_NAME = "Config";

    private final JTabbedPane m_tabs = new JTabbedPane();

    public MultiPageResourceViewer(T resource) {
        super(resource);
    }

    /** Makes the pages, in order, through getPageProviderFactory. */
    public void withPages(String[] names) {
        for (String name : names) {
            PageProvider page = getPageProviderFactory(name).newInstance(this);
            m_tabs.addTab(name, page.getComponent());
        }
    }

    /** The documentation page; null for another name. */
    protected PageProviderFactory getPageProviderFactory(String name) {
        if (!DocumentationPanel.TAB_NAME.equals(name)) {
            return null;
        }
        return new AbstractPageProviderFactory(name) {
            @Override
            public PageProvider newInstance(AbstractResourceViewer<?> viewer) {
                return new ComponentPageProvider(name, new DocumentationPanel());
            }
        };
    }

    /** The resource was edited: the host offers to save it. */
    public void fireDirty() {
        resourceChanged();
    }

    @Override
    public JComponent getComponent() {
        return m_tabs;
    }
}
