// Stand-in for com.talnoro.ssl.SSLRegistry of the desktop tester's API (a host program, not served):
// which SSL settings a connection to a host and port uses, and whose they are. Written from its
// callers (014_camel).
package com.talnoro.ssl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.talnoro.utils.PairValue;

public final class SSLRegistry {

    public static final SSLRegistry INSTANCE = new SSLRegistry();

    private final Map<String, PairValue<String, SslSettings>> m_connections = new ConcurrentHashMap<>();

    private SSLRegistry() {
    }

    /** A later registration of the same host and port replaces the earlier one. */
    public void registerConnection(String host, int port, SslSettings settings, String ownerId) {
        m_connections.put(host + ":" + port, PairValue.of(ownerId, settings));
    }
}
