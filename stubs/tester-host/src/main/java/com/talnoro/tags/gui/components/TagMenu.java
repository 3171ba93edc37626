// Stand-in for com.talnoro.tags.gui.components.TagMenu of the desktop tester's API (a host program,
// not served): a "Tags" menu with an item per tag of the store. Written from its callers (020_mongo).
package com.talnoro.tags.gui.components;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import com.talnoro.tags.TagDataStore;

public class TagMenu extends JMenu {

    private static final long serialVersionUID = 1L;

    private final List<TagMenuListener> m_listeners = new ArrayList<>();

    public TagMenu(TagDataStore tagDataStore) {
        super("Insert Tag");
        for (String name : tagDataStore.getNames()) {
            JMenuItem item = new JMenuItem(name);
            item.addActionListener(e -> m_listeners.forEach(listener -> listener.tagSelected(name)));
            add(item);
        }
    }

    public void addTagMenuListener(TagMenuListener listener) {
        m_listeners.add(listener);
    }
}
