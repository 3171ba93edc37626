// Stand-in for com.talnoro.identity.IdentityStoreResource of the desktop tester's API (a host
// program, not served): a key or trust store file and its password. Written from its callers
// (017_kafka).
package com.talnoro.identity;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

public class IdentityStoreResource {

    private final String m_name;
    private final String m_password;

    /** @param name the store's file */
    public IdentityStoreResource(String name, String password) {
        m_name = name;
        m_password = password;
    }

    public String getName() {
        return m_name;
    }

    public String getPassword() {
        return m_password;
    }

    /** The store read from its file (016_k8s). */
    public KeyStore getKeyStore() throws GeneralSecurityException, IOException {
        return KeyStore.getInstance(new File(m_name), m_password.toCharArray());
    }

    /** The entry of that alias (a key is opened with the store's password), or null (016_k8s). */
    public IdentityObject getIdentityObject(String alias) {
        try {
            KeyStore keyStore = getKeyStore();
            if (alias == null || !keyStore.containsAlias(alias)) {
                return null;
            }
            X509Certificate certificate = (X509Certificate) keyStore.getCertificate(alias);
            Key key = keyStore.isKeyEntry(alias) ? keyStore.getKey(alias, m_password.toCharArray()) : null;
            return new IdentityObject() {
                @Override
                public X509Certificate getCertificate() {
                    return certificate;
                }

                @Override
                public Key getKey() {
                    return key;
                }
            };
        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalStateException("Cannot read identity store " + m_name, e);
        }
    }
}
