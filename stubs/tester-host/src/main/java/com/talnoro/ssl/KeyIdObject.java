// Stand-in for com.talnoro.ssl.KeyIdObject of the desktop tester's API (a host program, not served):
// an entry of a KeyIdStore, by alias, with its type and the key's own password. Written from its
// callers (016_k8s).
package com.talnoro.ssl;

public class KeyIdObject {

    private final String m_alias;
    private final KeyIdStore m_store;
    private final String m_type;
    private String m_password;

    /** @param type "Trusted Certificate" or "Key" */
    public KeyIdObject(String alias, KeyIdStore store, String type) {
        m_alias = alias;
        m_store = store;
        m_type = type;
    }

    public String getAlias() {
        return m_alias;
    }

    public KeyIdStore getStore() {
        return m_store;
    }

    public String getType() {
        return m_type;
    }

    public String getPassword() {
        return m_password;
    }

    public void setPassword(String password) {
        m_password = password;
    }
}
