// Stand-in for com.talnoro.a3.a3core.ActivityContributionResult of the desktop tester's API (a host
// program, not served): the activity of a proxy routing rule, here routing the matched traffic to a
// host and port. Written from its callers (017_kafka).
package com.talnoro.a3.a3core;

public class ActivityContributionResult {

    private final String m_host;
    private final int m_port;

    public ActivityContributionResult(String host, int port) {
        m_host = host;
        m_port = port;
    }

    public String getHost() {
        return m_host;
    }

    public int getPort() {
        return m_port;
    }
}
