// Stand-in for com.talnoro.ssl.gui.KeyStoreComboBoxItem of the desktop tester's API (a host program,
// not served): an identity store in a picker, by id; DEFAULT (id null) is "no store". Written from its
// callers (016_k8s).
package com.talnoro.ssl.gui;

import java.util.Objects;

public final class KeyStoreComboBoxItem {

    public static final KeyStoreComboBoxItem DEFAULT = new KeyStoreComboBoxItem(null, null);

    private final String m_id;
    private final String m_name;

    private KeyStoreComboBoxItem(String id, String name) {
        m_id = id;
        m_name = name;
    }

    /** @param name what the picker shows; null shows the id */
    public static KeyStoreComboBoxItem create(String id, String name) {
        return new KeyStoreComboBoxItem(id, name);
    }

    public String getId() {
        return m_id;
    }

    /** Items are the same store when their ids are. */
    @Override
    public boolean equals(Object o) {
        return o instanceof KeyStoreComboBoxItem && Objects.equals(m_id, ((KeyStoreComboBoxItem) o).m_id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(m_id);
    }

    @Override
    public String toString() {
        return m_name != null ? m_name : String.valueOf(m_id);
    }
}
