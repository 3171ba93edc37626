// Stand-in for com.talnoro.ssl.SslSettings of the desktop tester's API (a host program, not served):
// a transport's SSL settings (on or off, the client's trust and identity stores by id), kept in its
// config; settings read from a config write a change of useSsl back to it. Written from its callers
// (014_camel, 017_kafka).
package com.talnoro.ssl;

import com.talnoro.config.Config;

public class SslSettings {

    private static final String USE_SSL = "useSsl";
    private static final String CLIENT_TRUST_STORE = "clientTrustStore";
    private static final String CLIENT_IDENTITY_STORE = "clientIdentityStore";

    private boolean m_useSsl;
    private String m_clientTrustStoreId;
    private String m_clientIdentityStoreId;
    /** The config the settings were read from, or null. */
    private Config m_config;

    public SslSettings(boolean useSsl) {
        m_useSsl = useSsl;
    }

    /** Off unless the config says otherwise. */
    public static SslSettings fromConfig(Config config) {
        SslSettings settings = new SslSettings(Boolean.parseBoolean(config.getString(USE_SSL)));
        settings.m_clientTrustStoreId = config.getString(CLIENT_TRUST_STORE);
        settings.m_clientIdentityStoreId = config.getString(CLIENT_IDENTITY_STORE);
        settings.m_config = config;
        return settings;
    }

    public void saveState(Config config) {
        config.set(USE_SSL, m_useSsl);
        config.set(CLIENT_TRUST_STORE, m_clientTrustStoreId);
        config.set(CLIENT_IDENTITY_STORE, m_clientIdentityStoreId);
    }

    public void setUseSsl(boolean useSsl) {
        m_useSsl = useSsl;
        if (m_config != null) {
            m_config.set(USE_SSL, useSsl);
        }
    }

    /** The id of the client's trust store (an AuthenticationManager identity store), or null. */
    public String getClientTrustStoreId() {
        return m_clientTrustStoreId;
    }

    public String getClientIdentityStoreId() {
        return m_clientIdentityStoreId;
    }

    public boolean isUseSsl() {
        return m_useSsl;
    }
}
