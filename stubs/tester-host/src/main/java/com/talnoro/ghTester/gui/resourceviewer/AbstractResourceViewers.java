// Stand-in for com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewers of the desktop tester's
// API (a host program, not served). Written from its callers (017_kafka).
package com.talnoro.ghTester.gui.resourceviewer;

import javax.swing.AbstractButton;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

public final class AbstractResourceViewers {

    private AbstractResourceViewers() {
    }

    /** Has an edit of the text component or a change of the button mark the viewer's resource changed. */
    public static void registerResourceChanger(AbstractResourceViewer<?> viewer, Object component) {
        if (component instanceof JTextComponent) {
            ((JTextComponent) component).getDocument().addDocumentListener(new DocumentListener() {
                @Override
                public void insertUpdate(DocumentEvent e) {
                    viewer.resourceChanged();
                }

                @Override
                public void removeUpdate(DocumentEvent e) {
                    viewer.resourceChanged();
                }

                @Override
                public void changedUpdate(DocumentEvent e) {
                    viewer.resourceChanged();
                }
            });
        } else if (component instanceof AbstractButton) {
            ((AbstractButton) component).addItemListener(e -> viewer.resourceChanged());
        }
    }
}
