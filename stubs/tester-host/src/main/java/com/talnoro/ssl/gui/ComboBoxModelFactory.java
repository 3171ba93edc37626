// Stand-in for com.talnoro.ssl.gui.ComboBoxModelFactory of the desktop tester's API (a host program,
// not served): the models of the identity store and alias pickers, over the authentication manager's
// stores, updated together when the stores change. Written from its callers (016_k8s).
package com.talnoro.ssl.gui;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;

import com.talnoro.identity.AuthenticationManager;

public class ComboBoxModelFactory {

    private AuthenticationManager m_authenticationManager;
    private final List<KeyStoreAliasComboBoxModel> m_aliasModels = new ArrayList<>();
    private final List<DefaultComboBoxModel<KeyStoreComboBoxItem>> m_storeModels = new ArrayList<>();
    private final List<Boolean> m_storeModelsWithDefault = new ArrayList<>();

    public void setAuthenticationManager(AuthenticationManager authenticationManager) {
        m_authenticationManager = authenticationManager;
    }

    public AuthenticationManager getAuthenticationManager() {
        return m_authenticationManager;
    }

    public KeyStoreAliasComboBoxModel createKeyStoreAliasComboBoxModel() {
        return createKeyStoreAliasComboBoxModel(null);
    }

    /** @param type the entry type listed ("Trusted Certificate" or "Key"); null for every entry */
    public KeyStoreAliasComboBoxModel createKeyStoreAliasComboBoxModel(String type) {
        KeyStoreAliasComboBoxModel model = new KeyStoreAliasComboBoxModel(this, type);
        m_aliasModels.add(model);
        return model;
    }

    /** The stores, after DEFAULT when asked. */
    DefaultComboBoxModel<KeyStoreComboBoxItem> createKeyStoreComboBoxModel(boolean withDefault) {
        DefaultComboBoxModel<KeyStoreComboBoxItem> model = new DefaultComboBoxModel<>();
        fill(model, withDefault);
        m_storeModels.add(model);
        m_storeModelsWithDefault.add(withDefault);
        return model;
    }

    /** Lists the stores and their aliases again, as the authentication manager now has them. */
    public void updateAllKeyStoreModels() {
        for (int i = 0; i < m_storeModels.size(); i++) {
            DefaultComboBoxModel<KeyStoreComboBoxItem> model = m_storeModels.get(i);
            Object selected = model.getSelectedItem();
            model.removeAllElements();
            fill(model, m_storeModelsWithDefault.get(i));
            model.setSelectedItem(selected);
        }
        m_aliasModels.forEach(KeyStoreAliasComboBoxModel::update);
    }

    private void fill(DefaultComboBoxModel<KeyStoreComboBoxItem> model, boolean withDefault) {
        if (withDefault) {
            model.addElement(KeyStoreComboBoxItem.DEFAULT);
        }
        if (m_authenticationManager != null) {
            m_authenticationManager.getIdentityStoreIds().stream().sorted()
                    .forEach(id -> model.addElement(KeyStoreComboBoxItem.create(id, null)));
        }
    }
}
