// Stand-in for com.talnoro.ssl.SslSettings of the desktop tester's API (a host program, not served):
// a transport's SSL settings, kept in its config. Written from its callers (014_camel).
package com.talnoro.ssl;

import com.talnoro.config.Config;

public class SslSettings {

    private static final String USE_SSL = "useSsl";

    private final boolean m_useSsl;

    public SslSettings(boolean useSsl) {
        m_useSsl = useSsl;
    }

    /** Off unless the config says otherwise. */
    public static SslSettings fromConfig(Config config) {
        return new SslSettings(Boolean.parseBoolean(config.getString(USE_SSL)));
    }

    public void saveState(Config config) {
        config.set(USE_SSL, m_useSsl);
    }

    public boolean isUseSsl() {
        return m_useSsl;
    }
}
