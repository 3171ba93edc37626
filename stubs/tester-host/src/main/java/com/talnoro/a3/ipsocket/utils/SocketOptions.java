// Stand-in for com.talnoro.a3.ipsocket.utils.SocketOptions of the desktop tester's API (a host
// program, not served): the options of a server socket. Written from its callers (017_kafka).
package com.talnoro.a3.ipsocket.utils;

public final class SocketOptions {

    private final boolean m_reuseAddress;

    private SocketOptions(boolean reuseAddress) {
        m_reuseAddress = reuseAddress;
    }

    public boolean isReuseAddress() {
        return m_reuseAddress;
    }

    public static final class Builder {

        private boolean m_reuseAddress;

        public Builder so_reuseaddr(boolean reuseAddress) {
            m_reuseAddress = reuseAddress;
            return this;
        }

        public SocketOptions build() {
            return new SocketOptions(m_reuseAddress);
        }
    }
}
