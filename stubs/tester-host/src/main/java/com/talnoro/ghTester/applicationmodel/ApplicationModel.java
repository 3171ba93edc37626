// Stand-in for the desktop tester's application model (a host program, not served): the
// IApplicationModel of a Project. As a map it is the item index, each item's id with its type; it
// also holds each item's resource, and tells the listeners when an item is added.
package com.talnoro.ghTester.applicationmodel;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.talnoro.ghTester.applicationmodel.ApplicationModelEvent.ApplicationModelEventType;
import com.talnoro.ghTester.gui.AbstractEditableResource;
import com.talnoro.ghTester.gui.EditableResource;

public class ApplicationModel extends ConcurrentHashMap<String, String> implements IApplicationModel {

    private static final long serialVersionUID = 1L;

    private final Map<String, EditableResource> m_resources = new ConcurrentHashMap<>();
    private final Collection<Registration> m_listeners = new CopyOnWriteArrayList<>();

    private static final class Registration {
        final IApplicationModelListener listener;
        final EnumSet<ApplicationModelEventType> events;
        final Collection<String> itemTypes;

        Registration(IApplicationModelListener listener, EnumSet<ApplicationModelEventType> events, Collection<String> itemTypes) {
            this.listener = listener;
            this.events = events;
            this.itemTypes = itemTypes;
        }
    }

    private static final class Item implements IApplicationItem {
        private final String m_id;
        private final String m_type;

        Item(String id, String type) {
            m_id = id;
            m_type = type;
        }

        @Override
        public String getID() {
            return m_id;
        }

        public String getType() {
            return m_type;
        }
    }

    @Override
    public void addListener(IApplicationModelListener listener, EnumSet<ApplicationModelEventType> events, Collection<String> itemTypes) {
        m_listeners.add(new Registration(listener, events, itemTypes));
    }

    @Override
    public void removeListener(IApplicationModelListener listener) {
        m_listeners.removeIf(r -> r.listener == listener);
    }

    @Override
    public EditableResource getEditableResource(String id) {
        return m_resources.get(id);
    }

    /** A new item for the resource, which gets the item's id: ITEM_ADDED, then ITEM_CREATED. */
    public IApplicationItem add(AbstractEditableResource resource) {
        resource.setID(UUID.randomUUID().toString());
        Item item = index(resource);
        fire(ApplicationModelEventType.ITEM_ADDED, item, resource);
        fire(ApplicationModelEventType.ITEM_CREATED, item, resource);
        return item;
    }

    private Item index(AbstractEditableResource resource) {
        m_resources.put(resource.getID(), resource);
        put(resource.getID(), resource.getType());
        return new Item(resource.getID(), resource.getType());
    }

    private void fire(ApplicationModelEventType type, Item item, EditableResource resource) {
        ApplicationModelEvent event = new ApplicationModelEvent(type, item, resource);
        for (Registration r : m_listeners) {
            if (r.events.contains(type) && (r.itemTypes == ALL_ITEMS || r.itemTypes.contains(item.getType()))) {
                r.listener.applicationItemEvent(event);
            }
        }
    }
}
