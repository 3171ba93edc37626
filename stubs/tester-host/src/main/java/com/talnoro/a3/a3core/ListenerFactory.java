// Stand-in for com.talnoro.a3.a3core.ListenerFactory of the desktop tester's API (a host program,
// not served): makes the listeners through which an editor pane tells the host it was edited.
// Written from its callers (014_camel).
package com.talnoro.a3.a3core;

import java.awt.event.ItemListener;

import javax.swing.JComponent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TableModelListener;

public interface ListenerFactory {

    DocumentListener createDocumentListener();

    ItemListener createItemListener();

    TableModelListener createTableModelListener();

    /** Watches every edit inside the component. */
    void createEditNotifier(JComponent component);
}
