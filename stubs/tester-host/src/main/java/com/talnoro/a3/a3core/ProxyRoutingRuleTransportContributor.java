// Stand-in for com.talnoro.a3.a3core.ProxyRoutingRuleTransportContributor of the desktop tester's API
// (a host program, not served): gives the routing rule the host sets on the virtualisation server's
// proxy for a stub: which traffic (a condition) goes where (an activity). Written from its callers
// (017_kafka).
package com.talnoro.a3.a3core;

import com.talnoro.config.Config;
import com.zaldarex.vie.comms.proxy.Proxy;

public interface ProxyRoutingRuleTransportContributor {

    /** The traffic the stub takes, or null when the transport's stubs don't use the proxy. */
    Proxy.Condition getCondition(Transport transport, Config subscription);

    ActivityContributionResult getActivity(Transport transport) throws ContributionException;

    class ContributionException extends Exception {

        private static final long serialVersionUID = 1L;
    }
}
