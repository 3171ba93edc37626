// Stand-in for com.talnoro.a3.ipsocket.utils.ProxyUtils of the desktop tester's API (a host program,
// not served): builds the parts of a TCP routing rule. Written from its callers (017_kafka).
package com.talnoro.a3.ipsocket.utils;

import com.talnoro.a3.a3core.ActivityContributionResult;
import com.zaldarex.vie.comms.proxy.Proxy;

public final class ProxyUtils {

    private ProxyUtils() {
    }

    /** Matches connections made to the host and port ("host:port"). */
    public static Proxy.Condition buildCondition(String host, int port) {
        return Proxy.Condition.newBuilder().setType(Proxy.Condition.Type.HOST).setStringCondition(host + ":" + port).build();
    }

    /** Routes the matched traffic to the host and port. */
    public static ActivityContributionResult buildRoutingActivity(String host, int port) {
        return new ActivityContributionResult(host, port);
    }
}
