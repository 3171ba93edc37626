// Stand-in for com.talnoro.ghTester.identity.IdentityStoreEditableResource of the desktop tester's API
// (a host program, not served): an identity store (key store file) as a resource of a project.
// Written from its callers (016_k8s).
package com.talnoro.ghTester.identity;

import com.talnoro.config.Config;
import com.talnoro.ghTester.gui.AbstractEditableResource;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ssl.KeyIdStore;

public class IdentityStoreEditableResource extends AbstractEditableResource {

    public static final String TEMPLATE_TYPE = "identity_store_resource";

    private KeyIdStore m_idStore;
    private String m_keyStoreUrl;

    public IdentityStoreEditableResource(Project project) {
        super(project);
    }

    @Override
    public EditableResource create(Project project) {
        return new IdentityStoreEditableResource(project);
    }

    @Override
    public String getType() {
        return TEMPLATE_TYPE;
    }

    @Override
    public String getVersion() {
        return "1.0";
    }

    @Override
    public String getDisplayDescription() {
        return m_keyStoreUrl;
    }

    public KeyIdStore getIdStore() {
        return m_idStore;
    }

    public void setIdStore(KeyIdStore idStore) {
        m_idStore = idStore;
    }

    /** The key store file, as a path. */
    public String getKeyStoreUrl() {
        return m_keyStoreUrl;
    }

    public void setKeyStoreUrl(String keyStoreUrl) {
        m_keyStoreUrl = keyStoreUrl;
    }

    @Override
    public void saveResourceState(Config config) {
        config.set("keyStoreUrl", m_keyStoreUrl);
    }

    @Override
    public void restoreResourceState(Config config, ResourceDeserialisationContext context) {
        m_keyStoreUrl = config.getString("keyStoreUrl");
    }
}
