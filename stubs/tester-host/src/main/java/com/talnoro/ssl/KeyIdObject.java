// Stand-in for com.talnoro.ssl.KeyIdObject of the desktop tester's API (a host program, not served):
// an entry of a KeyIdStore, with the key's own password. Written from its callers (016_k8s).
package com.talnoro.ssl;

public class KeyIdObject {

    private String m_password;

    /** @param type "Trusted Certificate" or "Key" */
    public KeyIdObject(String alias, KeyIdStore store, String type) {
    }

    public String getPassword() {
        return m_password;
    }

    public void setPassword(String password) {
        m_password = password;
    }
}
