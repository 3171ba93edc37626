// Stand-in for com.talnoro.ghTester.gui.resourceviewer.ComponentPageProvider of the desktop tester's
// API (a host program, not served): a page that is one component. Written from its callers (016_k8s).
package com.talnoro.ghTester.gui.resourceviewer;

import java.awt.Component;

public class ComponentPageProvider implements PageProvider {

    private final Component m_component;

    public ComponentPageProvider(String name, Component component) {
        m_component = component;
    }

    @Override
    public Component getComponent() {
        return m_component;
    }

    /** Nothing to save unless overridden. */
    @Override
    public void applyChanges() {
    }
}
