// Stand-in for com.talnoro.a3.a3core.ProxyRoutingRuleEndpointUtils of the desktop tester's API (a
// host program, not served): the host and port a routing rule names for a local endpoint. The host's
// mappings for a tester run in a container are not modelled: the endpoint is named as it is.
// Written from its callers (017_kafka).
package com.talnoro.a3.a3core;

public final class ProxyRoutingRuleEndpointUtils {

    private ProxyRoutingRuleEndpointUtils() {
    }

    public static String getSystemEnvironmentRuleHost(String host) {
        return host;
    }

    public static int getSystemEnvironmentRulePortMapping(int port) {
        return port;
    }
}
