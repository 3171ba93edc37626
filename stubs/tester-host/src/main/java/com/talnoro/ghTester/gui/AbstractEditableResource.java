// Stand-in for com.talnoro.ghTester.gui.AbstractEditableResource of the desktop tester's API (a host
// program, not served): a resource of a project with an id, saved to and restored from a Config, and
// the viewer (editor) the host opens on it. Written from its callers (016_k8s).
package com.talnoro.ghTester.gui;

import com.talnoro.config.Config;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewer;
import com.talnoro.ghTester.project.core.Project;

public abstract class AbstractEditableResource extends EditableResource {

    private final Project m_project;
    private String m_id;

    public AbstractEditableResource(Project project) {
        m_project = project;
    }

    public Project getProject() {
        return m_project;
    }

    /** The id of the project item, null until the resource is added to the project. */
    public String getID() {
        return m_id;
    }

    /** Set by the application model when the resource becomes an item. */
    public void setID(String id) {
        m_id = id;
    }

    public abstract String getVersion();

    public abstract String getDisplayDescription();

    public abstract void saveResourceState(Config config);

    public abstract void restoreResourceState(Config config, ResourceDeserialisationContext context);

    public boolean hasResourceViewer() {
        return false;
    }

    public ResourceViewer<?> getResourceViewer() {
        return null;
    }
}
