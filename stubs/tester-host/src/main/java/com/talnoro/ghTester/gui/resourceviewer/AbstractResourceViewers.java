// Stand-in for com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewers of the desktop tester's
// API (a host program, not served). Written from its callers (017_kafka).
package com.talnoro.ghTester.gui.resourceviewer;

import javax.swing.AbstractButton;
import javax.swing.text.JTextComponent;

import com.talnoro.swing.DocumentAdapter;

public final class AbstractResourceViewers {

    private AbstractResourceViewers() {
    }

    /** Has an edit of the text component or a change of the button mark the viewer's resource changed. */
    public static void registerResourceChanger(AbstractResourceViewer<?> viewer, Object component) {
        if (component instanceof JTextComponent) {
            ((JTextComponent) component).getDocument().addDocumentListener(DocumentAdapter.createForAll(e -> viewer.resourceChanged()));
        } else if (component instanceof AbstractButton) {
            ((AbstractButton) component).addItemListener(e -> viewer.resourceChanged());
        }
    }
}
