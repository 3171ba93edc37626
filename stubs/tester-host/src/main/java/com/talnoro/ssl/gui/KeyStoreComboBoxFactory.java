// Stand-in for com.talnoro.ssl.gui.KeyStoreComboBoxFactory of the desktop tester's API (a host
// program, not served): the identity store picker. Written from its callers (016_k8s).
package com.talnoro.ssl.gui;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

public final class KeyStoreComboBoxFactory {

    private KeyStoreComboBoxFactory() {
    }

    /**
     * @param launcher opens the editor of a new store (the host offers it in the picker; the
     *            stand-in's picker lists the stores only)
     * @param defaultText what DEFAULT (no store) shows
     * @param withDefault whether DEFAULT is listed
     */
    public static JComboBox<KeyStoreComboBoxItem> createComboBox(ComboBoxModelFactory factory, IdentityStoreEditorLaucher launcher,
            String defaultText, boolean withDefault) {
        JComboBox<KeyStoreComboBoxItem> comboBox = new JComboBox<>(factory.createKeyStoreComboBoxModel(withDefault));
        comboBox.setRenderer(new DefaultListCellRenderer() {
            private static final long serialVersionUID = 1L;

            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                Object shown = KeyStoreComboBoxItem.DEFAULT.equals(value) ? defaultText : value;
                return super.getListCellRendererComponent(list, shown, index, isSelected, cellHasFocus);
            }
        });
        return comboBox;
    }
}
