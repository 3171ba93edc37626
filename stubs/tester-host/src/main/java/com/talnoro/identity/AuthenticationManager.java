// Stand-in for com.talnoro.identity.AuthenticationManager of the desktop tester's API (a host
// program, not served): the host's identities: its identity (key and trust) stores by id, and the
// trust store it is shipped with (here the JDK's). Written from its callers (014_camel, 017_kafka).
package com.talnoro.identity;

import java.io.File;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AuthenticationManager {

    private static final AuthenticationManager INSTANCE = new AuthenticationManager();

    private final Map<String, IdentityStoreResource> m_identityStores = new ConcurrentHashMap<>();

    public static AuthenticationManager getInstance() {
        return INSTANCE;
    }

    public void addIdentityStore(String id, IdentityStoreResource store) {
        m_identityStores.put(id, store);
    }

    /** The store of that id, or null (also for a null id). */
    public IdentityStoreResource getIdentityStore(String id) {
        return id == null ? null : m_identityStores.get(id);
    }

    /** The ids of the stores (016_k8s). */
    public Set<String> getIdentityStoreIds() {
        return m_identityStores.keySet();
    }

    public static String getInbuiltKeyStorePath() {
        return System.getProperty("java.home") + File.separator + "lib" + File.separator + "security" + File.separator + "cacerts";
    }

    public static String getInbuiltKeyStorePassword() {
        return "changeit";
    }
}
