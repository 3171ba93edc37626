// Stand-in for com.talnoro.ghTester.applicationmodel.ApplicationModelEvent of the desktop tester's API
// (a host program, not served): an item of a project's application model was added, created, changed
// or removed. Written from its callers (016_k8s).
package com.talnoro.ghTester.applicationmodel;

import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.gui.AbstractEditableResource;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;

public class ApplicationModelEvent {

    public enum ApplicationModelEventType {
        ITEM_ADDED, ITEM_REMOVED, ITEM_CHANGED, ITEM_CREATED
    }

    private final ApplicationModelEventType m_type;
    private final IApplicationItem m_item;
    private final EditableResource m_resource;

    /** @param resource the item's resource as saved (null for a removed item) */
    public ApplicationModelEvent(ApplicationModelEventType type, IApplicationItem item, EditableResource resource) {
        m_type = type;
        m_item = item;
        m_resource = resource;
    }

    public ApplicationModelEventType getType() {
        return m_type;
    }

    public IApplicationItem getItem() {
        return m_item;
    }

    /**
     * The item's resource, read afresh from its saved state (the host reads it from the project's
     * file): a new instance each call, with the item's id.
     */
    public Object getEditableResource(Class<?> type, ResourceDeserialisationContext context) {
        AbstractEditableResource saved = (AbstractEditableResource) m_resource;
        AbstractEditableResource copy = (AbstractEditableResource) saved.create(saved.getProject());
        SimpleXMLConfig config = new SimpleXMLConfig();
        saved.saveResourceState(config);
        copy.restoreResourceState(config, context);
        copy.setID(saved.getID());
        return type.cast(copy);
    }
}
