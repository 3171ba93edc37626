// Stand-in for com.talnoro.utils.genericGUI.EditNotifier of the desktop tester's API (a host program,
// not served): tells a handler of every edit in a component and the components in it (text typed,
// button or box pressed, item picked). Written from its callers (016_k8s).
package com.talnoro.utils.genericGUI;

import java.awt.Component;
import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.text.JTextComponent;

import com.talnoro.swing.DocumentAdapter;

public final class EditNotifier {

    public interface OnEditHandler {
        void onEdit();
    }

    private EditNotifier() {
    }

    /** Listens to the components in the component now. */
    public static void create(OnEditHandler handler, Component component) {
        if (component instanceof JTextComponent) {
            ((JTextComponent) component).getDocument().addDocumentListener(DocumentAdapter.createForAll(e -> handler.onEdit()));
        } else if (component instanceof AbstractButton) {
            ((AbstractButton) component).addItemListener(e -> handler.onEdit());
        } else if (component instanceof JComboBox) {
            ((JComboBox<?>) component).addActionListener(e -> handler.onEdit());
        }
        if (component instanceof Container && !(component instanceof JComboBox)) {
            for (Component child : ((Container) component).getComponents()) {
                create(handler, child);
            }
        }
    }
}
