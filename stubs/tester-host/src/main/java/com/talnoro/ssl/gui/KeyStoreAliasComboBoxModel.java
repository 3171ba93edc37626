// Stand-in for com.talnoro.ssl.gui.KeyStoreAliasComboBoxModel of the desktop tester's API (a host
// program, not served): the aliases of one identity store, of one entry type or all. Written from its
// callers (016_k8s).
package com.talnoro.ssl.gui;

import java.security.KeyStore;
import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;

import com.talnoro.identity.AuthenticationManager;
import com.talnoro.identity.IdentityStoreResource;

public class KeyStoreAliasComboBoxModel extends DefaultComboBoxModel<String> {

    private static final long serialVersionUID = 1L;
    private static final Logger LOG = Logger.getLogger(KeyStoreAliasComboBoxModel.class.getName());

    private final ComboBoxModelFactory m_factory;
    private final String m_type;
    private String m_storeId;

    /** @param type "Trusted Certificate", "Key", or null for every entry */
    KeyStoreAliasComboBoxModel(ComboBoxModelFactory factory, String type) {
        m_factory = factory;
        m_type = type;
    }

    /** Lists the aliases of the store of that id; null (no store) lists none. */
    public void setKeyStore(String storeId) {
        m_storeId = storeId;
        removeAllElements();
        AuthenticationManager manager = m_factory.getAuthenticationManager();
        IdentityStoreResource store = storeId == null || manager == null ? null : manager.getIdentityStore(storeId);
        if (store == null) {
            return;
        }
        try {
            KeyStore keyStore = store.getKeyStore();
            for (String alias : Collections.list(keyStore.aliases())) {
                if (m_type == null || ("Key".equals(m_type) ? keyStore.isKeyEntry(alias) : keyStore.isCertificateEntry(alias))) {
                    addElement(alias);
                }
            }
        } catch (Exception e) {
            LOG.log(Level.WARNING, "Cannot read identity store " + storeId, e);
        }
    }

    /** Lists the store's aliases again, keeping the selection. */
    void update() {
        Object selected = getSelectedItem();
        setKeyStore(m_storeId);
        setSelectedItem(selected);
    }
}
