// Stand-in for com.talnoro.ssl.KeyIdStore of the desktop tester's API (a host program, not served): an
// identity store's key store in memory, with the entries the host knows of. Written from its callers
// (016_k8s).
package com.talnoro.ssl;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import com.talnoro.identity.PasswordException;

public class KeyIdStore {

    private final KeyStore m_keyStore;
    private final String m_password;
    private final List<KeyIdObject> m_objects = new ArrayList<>();

    /**
     * Opens the key store file, or makes an empty PKCS12 store when the file is missing.
     *
     * @param create whether a missing file gives an empty store (false: a missing file fails)
     * @param provider the security provider; null for the default one
     */
    public KeyIdStore(String path, String password, boolean create, String provider) throws PasswordException {
        try {
            File file = new File(path);
            if (file.exists() || !create) {
                m_keyStore = KeyStore.getInstance(file, password.toCharArray());
            } else {
                m_keyStore = KeyStore.getInstance("PKCS12");
                m_keyStore.load(null, null);
            }
        } catch (GeneralSecurityException | IOException e) {
            throw new PasswordException("Cannot open key store " + path + ": " + e.getMessage(), e);
        }
        m_password = password;
    }

    public KeyStore getKeyStore() {
        return m_keyStore;
    }

    public String getPassword() {
        return m_password;
    }

    public void addIdentityObject(KeyIdObject object) {
        m_objects.add(object);
    }

    public List<KeyIdObject> getIdentityObjects() {
        return m_objects;
    }
}
