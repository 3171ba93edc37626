// Stand-in for com.talnoro.ssl.SslSettingsUtils of the desktop tester's API (a host program, not
// served): builds the SSL context a transport's client side uses. Written from its callers
// (020_mongo).
package com.talnoro.ssl;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import com.talnoro.identity.AuthenticationManager;
import com.talnoro.identity.IdentityStoreResource;
import com.talnoro.utils.throwable.GHException;

public final class SslSettingsUtils {

    private SslSettingsUtils() {
    }

    /**
     * The client context for the host, or null when SSL is off: keys from the settings' identity
     * store and trust from their trust store (the manager's stores by id); a store not named leaves
     * the JVM's default (its trust store, no client key).
     */
    public static SSLContext createClientContext(AuthenticationManager authenticationManager, SslSettings settings,
            String host) throws GHException {
        if (!settings.isUseSsl()) {
            return null;
        }
        try {
            IdentityStoreResource identity = authenticationManager.getIdentityStore(settings.getClientIdentityStoreId());
            IdentityStoreResource trust = authenticationManager.getIdentityStore(settings.getClientTrustStoreId());
            KeyManagerFactory keys = null;
            if (identity != null) {
                keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keys.init(identity.getKeyStore(), identity.getPassword().toCharArray());
            }
            TrustManagerFactory trusts = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trusts.init(trust == null ? (KeyStore) null : trust.getKeyStore());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys == null ? null : keys.getKeyManagers(), trusts.getTrustManagers(), null);
            return context;
        } catch (GeneralSecurityException | IOException e) {
            throw new GHException("No SSL context for " + host + ": " + e.getMessage(), e);
        }
    }

    /** The server context of the settings: its key from their identity store (017_kafka). */
    public static SSLContext createServerContext(AuthenticationManager authenticationManager, SslSettings settings)
            throws GHException {
        AuthenticationManager identities = authenticationManager == null ? AuthenticationManager.getInstance() : authenticationManager;
        IdentityStoreResource identity = identities.getIdentityStore(settings.getClientIdentityStoreId());
        if (identity == null) {
            throw new GHException("No identity store for the server: " + settings.getClientIdentityStoreId());
        }
        try {
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(identity.getKeyStore(), identity.getPassword().toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException | IOException e) {
            throw new GHException("No server SSL context from " + identity.getName() + ": " + e.getMessage(), e);
        }
    }
}
