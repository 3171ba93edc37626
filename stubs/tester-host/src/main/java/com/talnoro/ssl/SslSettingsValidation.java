// Stand-in for com.talnoro.ssl.SslSettingsValidation of the desktop tester's API (a host program, not
// served): whether SSL settings can be used: each store they name must be one of the host's identity
// stores, and a server needs an identity store. Written from its callers (017_kafka, 020_mongo).
package com.talnoro.ssl;

import java.util.ArrayList;
import java.util.List;

import com.talnoro.identity.AuthenticationManager;

public final class SslSettingsValidation {

    private final List<String> m_clientMessages = new ArrayList<>();
    private final List<String> m_serverMessages = new ArrayList<>();

    private SslSettingsValidation() {
    }

    /** Settings with SSL off are valid; a null manager is the host's own. */
    public static SslSettingsValidation validate(AuthenticationManager manager, SslSettings settings) {
        SslSettingsValidation validation = new SslSettingsValidation();
        if (settings.isUseSsl()) {
            AuthenticationManager identities = manager == null ? AuthenticationManager.getInstance() : manager;
            String trustStore = settings.getClientTrustStoreId();
            String identityStore = settings.getClientIdentityStoreId();
            if (trustStore != null && identities.getIdentityStore(trustStore) == null) {
                validation.m_clientMessages.add("Unknown trust store: " + trustStore);
            }
            if (identityStore != null && identities.getIdentityStore(identityStore) == null) {
                validation.m_clientMessages.add("Unknown identity store: " + identityStore);
            }
            if (identityStore == null || identities.getIdentityStore(identityStore) == null) {
                validation.m_serverMessages.add("A server needs an identity store");
            }
        }
        return validation;
    }

    public boolean clientSettingsValid() {
        return m_clientMessages.isEmpty();
    }

    public boolean serverSettingsValid() {
        return m_serverMessages.isEmpty();
    }

    /** Appends a line per problem. */
    public void reportServerAndClientMessages(StringBuilder report) {
        m_serverMessages.forEach(message -> report.append(message).append('\n'));
        m_clientMessages.forEach(message -> report.append(message).append('\n'));
    }
}
