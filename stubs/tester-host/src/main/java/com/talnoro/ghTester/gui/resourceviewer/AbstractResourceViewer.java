// Stand-in for com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewer of the desktop tester's
// API (a host program, not served): the editor of a resource, which notes when its pages change the
// resource. Written from its callers (017_kafka, 020_mongo).
package com.talnoro.ghTester.gui.resourceviewer;

import com.talnoro.ghTester.architectureschool.model.InfrastructureComponentEditor;

public abstract class AbstractResourceViewer<T> implements InfrastructureComponentEditor {

    private final T m_resource;
    private boolean m_changed;

    protected AbstractResourceViewer(T resource) {
        m_resource = resource;
    }

    @Override
    public T getResource() {
        return m_resource;
    }

    /** Marks the resource edited (the host then offers to save it). */
    public void resourceChanged() {
        m_changed = true;
    }

    public boolean isChanged() {
        return m_changed;
    }
}
